package welvovan.Data;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import welvovan.Shared.HttpPostMethod;

public class FileEntry {
	
	private String fileID;
	private String fileName;
	private String description;
	private String fileSize;
	private String upload_time;
	private String folder_id;
	private String password;
	private String downloads;
	private String direct_download_url;
	private String download_page_url;
	
	/**
	 * Create a file data model by fetching its information from the server
	 * @param xml
	 * @param key
	 */
	
	public FileEntry(String xml, String key) throws UnsupportedEncodingException, IOException
	{
		xml = xml.substring(xml.indexOf("file_id=") + 8,xml.indexOf("file_name")).replace("\"", "").trim();
		construct(xml , key);
	}
	
	/**
	 * Create a file data model;
	 * @param xml
	 */
	
	public FileEntry(String xml)
	{
		construct(xml);
	}
	
	/**
	 * Fetches the file information and sets the data
	 * @param id
	 * @param key
	 */
	
	private void construct(String id, String key) throws UnsupportedEncodingException, IOException
	{
		String url = "https://api.sendspace.com/rest/?method=files.getinfo";
		String[] param = { "session_key","file_id" };
		String[] param_data = { key, id };
		
		String s =  HttpPostMethod.postMethod(url, param, param_data);
		
		fileID = xmlSplit(s,"<file id=\"","\" name=");
		fileName = xmlSplit(s,"\" name=\"","\" description=");
		description = xmlSplit(s,"description=\"","\" file_size=");
		fileSize = xmlSplit(s,"\" file_size=\"","\" upload_time=\"");
		upload_time = xmlSplit(s,"\" upload_time=\"","\" folder_id=\"");
		folder_id = xmlSplit(s,"\" folder_id=\"","\" password=\"");
		password = xmlSplit(s,"\" password=\"","\" downloads=\"");
		downloads = xmlSplit(s,"\" downloads=\"","\" direct_download_url=\"");
		direct_download_url = xmlSplit(s,"\" direct_download_url=\"","\" download_page_url=\"");
		download_page_url = xmlSplit(s,"\" download_page_url=\"","\"/></result>");
	}
	
	/**
	 * Set the files data
	 * @param xml
	 */
	
	private void construct(String xml) {

		fileID = xmlSplit(xml,"<file id=\"","\" name=");
		fileName = xmlSplit(xml,"\" name=\"","\" description=");
		description = xmlSplit(xml,"description=\"","\" file_size=");
		fileSize = xmlSplit(xml,"\" file_size=\"","\" upload_time=\"");
		upload_time = xmlSplit(xml,"\" upload_time=\"","\" folder_id=\"");
		folder_id = xmlSplit(xml,"\" folder_id=\"","\" password=\"");
		password = xmlSplit(xml,"\" password=\"","\" downloads=\"");
		downloads = xmlSplit(xml,"\" downloads=\"","\" direct_download_url=\"");
		direct_download_url = xmlSplit(xml,"\" direct_download_url=\"","\" download_page_url=\"");
		download_page_url = xmlSplit(xml,"\" download_page_url=\"","\"/>");
		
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
	 * Returns the direct download url
	 * @return
	 */
	
	public String directDownloadURL() {
		return direct_download_url;
	}
	
	/**
	 * Number of downloads
	 * @return
	 */
	
	public int numberDownloads() {
		return Integer.parseInt(downloads);
	}
	
	/**
	 * File Access Password
	 * @return
	 */
	
	public String filePassword() {
		return password;
	}
	
	/**
	 * Retrieves the Folder ID
	 * @return
	 */
	
	public String folderID() {
		return folder_id;
	}
	
	/**
	 * Returns the upload time
	 * @return
	 */
	
	public String uploadTime() {
		return upload_time;
	}
	
	/**
	 * Returns the file description
	 * @return
	 */
	
	public String description () {
		return description;
	}
	
	/**
	 * Returns the file size
	 * @return
	 */
	
	public long fileSize() {
		return Long.parseLong(fileSize);
	}
	
	/**
	 * Retrives the ID
	 * @return
	 */
	
	public String fileID() {
		return fileID;
	}
	
	/**
	 * Retrives the download page url
	 * @return
	 */
	
	public String downloadPageURL() {
		return download_page_url;
	}
	
	/**
	 * Retrives the file name
	 * @return
	 */
	
	public String fileName() {
		return fileName;
	}
}
