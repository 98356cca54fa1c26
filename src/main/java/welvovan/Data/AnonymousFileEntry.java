package welvovan.Data;

public class AnonymousFileEntry {
	
	private String fileUrl;
	private String deleteUrl;
	private String fileID;
	private String fileName;
	
	/**
	 * Returns a class with the data regarding the anonymous uploaded file.
	 * @param xml
	 */
	
	public AnonymousFileEntry(String xml)
	{
		construct(xml);
	}
	
	/**
	 * Sets the data from the xml file
	 * @param xml
	 */
	
	private void construct(String xml) {
		
		System.out.println(xml);
		
		String tag = "<download_url>";
		fileUrl = xml.substring(xml.indexOf(tag) + tag.length(),xml.indexOf("</download_url>"));
		
		 tag = "<delete_url>";
		deleteUrl = xml.substring(xml.indexOf(tag) + tag.length(),xml.indexOf("</delete_url>"));
		
		 tag = "<file_id>";
		fileID = xml.substring(xml.indexOf(tag) + tag.length(),xml.indexOf("</file_id>"));
		
		 tag = "[CDATA[";
		fileName = xml.substring(xml.indexOf(tag) + tag.length(),xml.indexOf("]]"));
	}
	
	/**
	 * Retrives the File id
	 * @return
	 */
	
	public String fileID() {
		return fileID;
	}
	
	/**
	 * Returns the file delete url
	 * @return
	 */
	
	public String deleteURL() {
		return deleteUrl;
	}
	
	/**
	 * Returns the file download url
	 * @return
	 */
	
	public String downloadURL() {
		return fileUrl;
	}
	
	/**
	 * Retrieves the file name.
	 * @return
	 */
	
	public String fileName() {
		return fileName;
	}
}
