package welvovan.Data;

public class FolderEntry {
	
	private String folderID;
	private String name;
	private String shared;
	private String public_url;
	private String rss_url;
	private String parent_folder_id;
	
	private String total_files;
	private String total_size;
	private String total_folders;

	/**
	 * Creates a folder entry without the totals
	 * @param xml
	 */
	
	public FolderEntry(String xml) 
	{
		construct(xml);
	}
	
	/**
	 * Creates a folder entry including the totals
	 * @param xml
	 * @param info
	 */
	public FolderEntry(String xml, boolean info)
	{
		constructWithTotals(xml);
	}
	
	
	/**
	 * Reads the folder fields from the xml
	 * @param xml
	 */
	
	private void construct(String xml) {
		folderID = xmlSplit(xml, "id=\"", "\" name=\"");
		name = xmlSplit(xml, "\" name=\"", "\" parent_folder_id=\"");
		parent_folder_id = xmlSplit(xml, "\" parent_folder_id=\"", "\" shared=\"");
		shared = xmlSplit(xml, "\" shared=\"", "\" public_url=\"");
		public_url = xmlSplit(xml, "\" public_url=\"", "\" rss_url=\"");
		rss_url = xmlSplit(xml, "\" rss_url=\"", "\"/>");
	}
	
	/**
	 * Reads the folder fields and the totals from the xml
	 * @param xml
	 */
	
	private void constructWithTotals(String xml) {
		folderID = xmlSplit(xml, "id=\"", "\" name=\"");
		name = xmlSplit(xml, "\" name=\"", "\" parent_folder_id=\"");
		parent_folder_id = xmlSplit(xml, "\" parent_folder_id=\"", "\" shared=\"");
		shared = xmlSplit(xml, "\" shared=\"", "\" public_url=\"");
		public_url = xmlSplit(xml, "\" public_url=\"", "\" rss_url=\"");
		rss_url = xmlSplit(xml, "\" rss_url=\"", "\" total_files=\"");
		
		total_files = xmlSplit(xml, "\" total_files=\"", "\" total_size=\"");
		total_size = xmlSplit(xml, "\" total_size=\"", "\" total_folders=\"" );
		total_folders = xmlSplit(xml, "\" total_folders=\"", "\"/>");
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
	
	/**
	 * 0 = not shared, any other value = shared
	 * @return
	 */
	
	public boolean isShared() {
		return Integer.parseInt(shared) == 0 ? false : true;
	}

	/**
	 * Return the numbers of folders inside folder
	 * @return
	 */
	public int getTotalFolders() {
		return Integer.parseInt(total_folders);
	}

	/**
	 * Return the total size
	 * @return
	 */
	
	public long getTotalSize() {
		return Long.parseLong(total_size);
	}

	/**
	 * Return the total number of files
	 * @return
	 */
	
	public int getTotalFiles() {
		return Integer.parseInt(total_files);
	}
	
	/**
	 * Returns the ID of the parent folder if any
	 * @return
	 */

	public String getParentFolderID() {
		return parent_folder_id;
	}
	
	/**
	 * Return the RSS URL of the folder
	 * @return
	 */
	
	public String getRssURL() {
		return rss_url;
	}
	
	/**
	 * Return the public url of the folder
	 * @return
	 */
	
	public String getPublicURL() {
		return public_url;
	}
	
	/**
	 * Retrieves the folder name
	 * @return
	 */
	
	public String getName() {
		return name;
	}
	
	/**
	 * Retrieves the directory folder ID.
	 * @return
	 */
	
	public String folderID() {
		return folderID;
	}
}
