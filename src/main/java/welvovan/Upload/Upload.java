package welvovan.Upload;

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

import welvovan.Authentication.SendSpaceService;
import welvovan.Data.FileEntry;
import welvovan.Shared.BadRequestException;
import welvovan.Shared.HttpPostMethod;

/*
 * Uploading happens in two steps:
 * Step 1: upload.getInfo is requested with the session key. The result holds
 * the upload url, progress_url, max_file_size, upload_identifier and extra_info.
 * Step 2: a multipart POST is made to the upload url with the parameters
 * MAX_FILE_SIZE, UPLOAD_IDENTIFIER, extra_info and userfile (the file).
 */

/**
 * 
 *A class that takes a File and uploads it to SendSpace using the SendSpace API.
 */
public class Upload {
    private SendSpaceService service;
    private volatile String progress_url;
    private volatile boolean hasProgress=false;
    private volatile boolean isDone=false;
    
    /**
     * Create a new Upload object
     * @param service A SendSpaceService object
     */
    public Upload(SendSpaceService service)
    {
        this.service=service;
    }
    
    public String getProgressURL()
    {
        return progress_url;
    }
    
    /**
     * 
     * @return True if file is uploading.
     */
    public boolean hasProgress()
    {
        return hasProgress;
    }
    
    /**
     * 
     * @return True if upload is done
     */
    public boolean isDone()
    {
        return isDone;
    }
    
    /**
     * Uploads the given file.
     * @param f A File to upload
     * @return A FileEntry representing the file.
     * @throws Exception 
     */
    public FileEntry uploadFile(File f) throws Exception
    {
        
        String url = "https://api.sendspace.com/rest/?method=upload.getInfo";
        String[] param = {"session_key"};
        String[] param_data = {service.getSessionKey()};
        isDone=false;
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if (s.contains("status=\"fail\"")) {
            throw new BadRequestException(s);
        }
        progress_url=getProgressUrl(s);
        hasProgress=true;
        FileEntry e = new FileEntry(upload(getUploadURL(s), getMaxSize(s), getID(s), getInfo(s), f),service.getSessionKey());
        hasProgress=false;
        return e;
    }

    private String upload(String url, String size, String identify, String info, File file) throws UnsupportedEncodingException, IOException {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        FileBody bin = new FileBody(file);
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("MAX_FILE_SIZE", new StringBody(size));
        reqEntity.addPart("UPLOAD_IDENTIFIER", new StringBody(identify));
        reqEntity.addPart("extra_info", new StringBody(info));
        reqEntity.addPart("userfile", bin);
        httppost.setEntity(reqEntity);
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();
        if (resEntity != null) {
            String xml=null;
            BufferedReader br = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"));
            String line;
            while((line=br.readLine())!=null)
            {
                xml=(xml==null)?line:xml+line;
            }
            httpclient.getConnectionManager().shutdown();
            isDone=true;
            return xml;
        }
        if (resEntity != null) {
            resEntity.consumeContent();
        }
        isDone=true;
        return null;
    }

    private static String getProgressUrl(String s) {
        String prefix = "progress_url=\"";
        return s.substring(s.indexOf(prefix) + prefix.length(), s.indexOf("\" max_file_size"));
    }

    private static String getInfo(String s) {
        String prefix = "extra_info=\"";
        try {
            return s.substring(s.indexOf(prefix) + prefix.length(), s.indexOf("/>\n</result>") - 1);
        } catch (Exception e) {
            return s.substring(s.indexOf(prefix) + prefix.length(), s.indexOf("/></result>") - 1);
        }
    }

    private static String getID(String s) {
        String prefix = "upload_identifier=\"";
        return s.substring(s.indexOf(prefix) + prefix.length(), s.indexOf("\" extra_info="));
    }

    private static String getMaxSize(String s) {
        String prefix = "max_file_size=\"";
        return s.substring(s.indexOf(prefix) + prefix.length(), s.indexOf("\" upload_identifier="));
    }

    private static String getUploadURL(String s) {
        String prefix = "<upload url=\"";
        return s.substring(s.indexOf(prefix) + prefix.length(), s.indexOf("\" progress_url=\""));
    }
}
