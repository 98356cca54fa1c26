package welvovan.Data;

public class SimpleFileInfo {

	private String file_id;
	private String name;
	private String url;
	private String file_size;
	
	/**
	 * Returns the SimpleFileInfo
	 * @param xml
	 */
	
	public SimpleFileInfo(String xml)
	{
		construct(xml);
	}
	
	public long fileSize() {
		return Long.parseLong(file_size);
	}
	
	public String url() {
		return url;
	}
	
	public String name() {
		return name;
	}
	
	public String fileID() {
		return file_id;
	}
	
	/**
	 * Reads the file fields from the xml
	 * @param xml
	 */
	
	private void construct(String xml) {
		
		file_id = xmlSplit(xml, "file_id=\"", "\" name=\"");
		name = xmlSplit(xml, "\" name=\"", "\" url=\"");
		url = xmlSplit(xml, "\" url=\"", "\" file_size=\"");
		file_size = xmlSplit(xml, "\" file_size=\"", "\" />");
	}
	
	/**
	 * Split the XML text between the parameters.
	 * @param xml
	 * @param tag1
	 * @param tag2
	 * @return
	 */
	
	private String xmlSplit(String xml, String tag1, String tag2)
	{
		int s = xml.indexOf(tag1);
		int e = xml.indexOf(tag2);
		
		return xml.substring(s+tag1.length(), e);
	}
}
