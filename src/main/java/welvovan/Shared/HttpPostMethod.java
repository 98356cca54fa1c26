package welvovan.Shared;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts API calls to the server.
 */
public class HttpPostMethod {
	
	/**
	 * Posts the parameters as multipart form data and returns the response body.
	 * When the system property sendspace.api is set (say http://localhost:8080), it takes the
	 * place of the scheme and host of an address on api.sendspace.com.
	 * @param url
	 * @param param
	 * @param param_data
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	
	public static String postMethod(String url, String[] param, String[] param_data) throws UnsupportedEncodingException, IOException {
		
		String api = System.getProperty("sendspace.api");
		if (api != null)
			url = url.replaceFirst("^https?://api\\.sendspace\\.com", api);

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		MultipartEntity reqEntity = new MultipartEntity();
		
		for(int i = 0 ; i < param.length ; i++)
			reqEntity.addPart(param[i], new StringBody(param_data[i]));
		
		httppost.setEntity(reqEntity);

		HttpResponse response = httpclient.execute(httppost);
		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) 
		{
			String xml = "";
	           
			BufferedReader br = new BufferedReader(
			      new InputStreamReader(resEntity.getContent(), "UTF-8"));
				   String line;
				   while((line = br.readLine()) != null)
					   xml+=line;
			httpclient.getConnectionManager().shutdown();
			return xml;
	    }
		if (resEntity != null)
			resEntity.consumeContent();
		
		return null;
	}
}
