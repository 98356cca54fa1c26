package welvovan.Data;

import welvovan.Shared.BadRequestException;
import welvovan.Shared.HttpPostMethod;

public class Progress {

	private String url;
	private String key;
	private String status;
	private String eta;
	private String speed;
	private String uploaded_bytes;
	private String total_size;
	private String elapsed;
	private String meter;
	
	/**
	 * Creats the Progress
	 * @param progress_url
	 * @throws Exception 
	 */
	
	public Progress(String progress_url) throws Exception
	{
		url = progress_url;		
		construct();
	}
	
	/**
	 * Percent of the file uploaded
	 * @return
	 */
	
	public int getPrgressPercent() {
		return Integer.parseInt(meter);
	}
	
	/**
	 * Elapsed time
	 * @return
	 */
	
	public String getElapsedTime(){
		return elapsed;
	}
	
	/**
	 * Returns the total size of the file
	 * @return
	 */
	
	public long getTotalSize() {
		return Long.parseLong(total_size);
	}
	
	/**
	 * Number of bytes uploaded
	 * @return
	 */
	
	public long getUploadedBytes() {
		return Long.parseLong(uploaded_bytes);
	}
	
	/**
	 * Upload speed
	 * @return
	 */
	
	public long getSpeed() {
		return Long.parseLong(speed);
	}
	
	/**
	 * ETA -The estimated time of arrival (ETA) for uploading the file.
	 * @return
	 */
	
	public String getETA() {
		return eta;
	}
	
	/**
	 * The status of the upload
	 * @return
	 */
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * Gets the Progress data.
	 * @throws Exception
	 */
	
	private void construct() throws Exception
	{
		String[] param = {};
		String[] param_data = {};
		
		String s = HttpPostMethod.postMethod(url, param, param_data);
		
		if (s.contains("status=\"fail\""))
			throw new BadRequestException(s);
		
		try {
			status = xmlSplit(s, "<status>", "</status>");
			eta = xmlSplit(s, "<eta>", "</eta>");
			speed = xmlSplit(s, "<speed>", "</speed>");
			uploaded_bytes = xmlSplit(s, "<uploaded_bytes>", "</uploaded_bytes>");
			total_size = xmlSplit(s, "<total_size>", "</total_size>");
			elapsed = xmlSplit(s, "<elapsed>", "</elapsed>");
			meter = xmlSplit(s, "<meter>", "</meter>");
		} catch (Exception e) {}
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
	 * Updates the progress
	 * @throws Exception
	 */
	
	public void update() throws Exception
	{
		construct();
	}
}
