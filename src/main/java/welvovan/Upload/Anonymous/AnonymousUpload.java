package welvovan.Upload.Anonymous;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import welvovan.Data.AnonymousFileEntry;
import welvovan.Shared.BadRequestException;
import welvovan.Shared.HttpPostMethod;

/**
 * This class uploads a file anonymously and returns the parsed xml response.
 */
public class AnonymousUpload {

	/**
	 * URL for polling the upload progress.
	 */
	private volatile String progress_url;
	/**
	 * Version number of API to use
	 */
	private final String version = "1.0";
	/**
	 * API key of the application.
	 */
	private String key;
	/**
	 * Has a progress bar
	 */
	private volatile boolean hasProgress = false;
	/**
	 * Is the upload complete
	 */
	private volatile boolean isDone = false;
	/**
	 * Default constructor
	 * @param key of application
	 */
	public AnonymousUpload(String key){
		this.key = key;
	}
	/**
	 * Returns if upload has completed
	 * @return upload complete
	 */
	public boolean isDone(){
		return isDone;
	}
	/**
	 * Returns if there is a progress bar
	 * @return progress bar
	 */
	public boolean hasProgress(){
		return hasProgress;
	}
	/**
	 * Returns the XML URL for progress bar.
	 * @return progress bar xml
	 */
	public String getProgressURL(){
		return progress_url;
	}
	/**
	 * Uploads a file anonymously.
	 * @param file to upload
	 * @return response with information about uploaded file
	 * @throws UnsupportedEncodingException
	 * @throws Exception
	 */
	public AnonymousFileEntry uploadFile(File file) throws UnsupportedEncodingException, Exception{
		String url = "https://api.sendspace.com/rest/?method=anonymous.uploadgetinfo";
		String[] param = new String[]{"api_key","api_version"};
		String[] param_data = new String[]{key,version};
		String response = HttpPostMethod.postMethod(url,param,param_data);
		// A failed call is detected only by this attribute text; the raw response becomes the
		// exception message.
		if(response.contains("status=\"fail\"")){
			throw new BadRequestException(response);
		}
		// The progress URL and flag are set before the upload starts so another thread can poll
		// progress while the blocking upload runs.
		progress_url = getProgressUrl(response);
		hasProgress = true;
		// The extractors below assume the attribute order upload url, progress_url, max_file_size,
		// upload_identifier, extra_info; if the order differs, substring throws
		// StringIndexOutOfBoundsException.
		return new AnonymousFileEntry(upload(getUploadURL(response),getMaxSize(response),getID(response),getInfo(response),file));
	}
	/**
	 * Posts the file as multipart form data to the upload URL.
	 * @param url upload URL
	 * @param size maximum file size
	 * @param identify upload identifier
	 * @param info extra information
	 * @param file to upload
	 * @return xml response, or null if there is none
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	private String upload(String url, String size,String identify, String info,File file) throws UnsupportedEncodingException, IOException{
		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);
		// For File parameters
		FileBody bin = new FileBody(file);

		MultipartEntity reqEntity = new MultipartEntity();
		// The text fields are added before the file part, so the server receives them ahead of the
		// file data.
		reqEntity.addPart("MAX_FILE_SIZE", new StringBody(size));
		reqEntity.addPart("UPLOAD_IDENTIFIER", new StringBody(identify));			
		reqEntity.addPart("extra_info", new StringBody(info));
		reqEntity.addPart("userfile", bin);

		httppost.setEntity(reqEntity);
		HttpResponse response = httpclient.execute(httppost);

		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			String xml = null;
			BufferedReader br = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"));
			String line; while ((line = br.readLine()) != null) {
				// readLine strips line breaks, so the lines are joined with no separator.
				xml = (xml == null) ? line : xml+line;
			}
			httpclient.getConnectionManager().shutdown();
			// isDone is set only after the whole body is read; if execute or reading throws, it
			// stays false.
			isDone = true;
			return xml;
		}
		if (resEntity != null) {
			resEntity.consumeContent();
		}
		isDone = true;
		return null;
	}
	/**
	 * Gets the progress bar xml link from xml result.
	 * @param response from server
	 * @return progress url
	 */
	private String getProgressUrl(String response){
		String prefix = "progress_url=\"";
		return response.substring(
				response.indexOf(prefix)+prefix.length(),
				response.indexOf("\" max_file_size")
				);
	}
	/**
	 * Gets the additional information from xml result.
	 * @param response from server
	 * @return additional information
	 */
	private String getInfo(String response){
		String prefix = "extra_info=\"";
		try{
			// The -1 drops the single character just before "/>", expected to be the closing quote
			// of extra_info.
			return response.substring(
					response.indexOf(prefix)+prefix.length(),
					response.indexOf("/>\n</result>")-1
					);
		}catch(Exception e){
			// If the newline form is absent, indexOf gives -1, the end index becomes -2 and
			// substring throws, so this retries with "/></result>"; if both are absent, the
			// exception propagates.
			return response.substring(
					response.indexOf(prefix)+prefix.length(),
					response.indexOf("/></result>")-1
					);
		}
	}
	/**
	 * Gets the upload identification from xml result.
	 * @param response from server
	 * @return upload identification
	 */
	private String getID(String response){
		String prefix = "upload_identifier=\"";
		return response.substring(
				response.indexOf(prefix)+prefix.length(),
				response.indexOf("\" extra_info=")
				);
	}
	/**
	 * Gets the maximum files size of upload.
	 * @param response from server
	 * @return maximum file size
	 */
	private String getMaxSize(String response){
		String prefix = "max_file_size=\"";
		// For max_file_size="123" upload_identifier=... this returns 123.
		return response.substring(
				response.indexOf(prefix)+prefix.length(),
				response.indexOf("\" upload_identifier=")
				);
	}
	/**
	 * Gets URL link to upload from xml result.
	 * @param response from server
	 * @return url
	 */
	private String getUploadURL(String response){
		String prefix = "<upload url=\"";
		return response.substring(
				response.indexOf(prefix)+prefix.length(),
				response.indexOf("\" progress_url=\"")
				);
	}
}
