package welvovan.Authentication;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import welvovan.Shared.BadRequestException;
import welvovan.Shared.HttpPostMethod;

public class SendSpaceService {
	
	private String username;
	private String password;
	private String session_key;
	private String api_key;
	private final String api_version = "1.0";
	
	private String email;
	private String membership_type;
	private String membership_ends;
	private String capable_upload;
	private String capable_download;
	private String capable_folders;
	private String capable_files;
	private String bandwidth_left;
	private String diskspace_left;
	
	/**
	 * Constructor for the AuthToken services
	 * @param username
	 * @param password
	 * @param APIkey
	 * @throws Exception
	 */
	
	public SendSpaceService(String username, String password, String APIkey) throws Exception
	{
		this.username = username;
		this.password = password;
		this.api_key = APIkey;
		
		CreateToken();
	}
	
	/**
	 * Returns true if the user session is still valid, false otherwise
	 * @return
	 * @throws IOException 
	 */
	
	public boolean isSessionValid() throws IOException 
	{
		String url = "https://api.sendspace.com/rest/?method=auth.checksession";
		String[] param = { "session_key" };
		String[] param_data = { session_key };

		String s = HttpPostMethod.postMethod(url, param, param_data);
		
		if (s.contains("status=\"ok\""))
			return true;
		else
			return false;
	}
	
	/**
	 * logout the user, closing his active session.
	 * @return
	 * @throws IOException 
	 */
	
	public boolean logout() throws IOException 
	{
		String url = "https://api.sendspace.com/rest/?method=auth.logout";
		String[] param = { "session_key" };
		String[] param_data = { session_key };

		String s = HttpPostMethod.postMethod(url, param, param_data);
		
		if (s.contains("status=\"ok\""))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Requests an authentication token and logs in with it.
	 * @throws Exception 
	 */
	
	private void CreateToken() throws Exception
	{
		String url = "https://api.sendspace.com/rest/?method=auth.createtoken";
		String[] param = { "api_key" ,"api_version" };
		String[] param_data = { api_key ,api_version };

		String s = HttpPostMethod.postMethod(url, param, param_data);
		
		if (s.contains("status=\"fail\""))
			throw new BadRequestException(s);
		
		String token = s.substring(s.indexOf("<token>") + 7, s.indexOf("</token>"));
		login(token);
	}
	
	/**
	 * Logs in with the token and reads the session and account data.
	 * @param token
	 * @throws Exception
	 */
	private void login(String token) throws Exception
	{
		String url = "https://api.sendspace.com/rest/?method=auth.login";
		String[] param = { "token" ,"user_name", "tokened_password" };
		String[] param_data = { token ,username, tokenPass(token)};

		String s = HttpPostMethod.postMethod(url, param, param_data);	
		
		if (s.contains("status=\"fail\""))
			throw new BadRequestException(s);
		
		String tag = "<session_key>";
		session_key = s.substring(s.indexOf(tag) + tag.length(),s.indexOf("</session_key>"));
		
		tag = "<email>";
		email = s.substring(s.indexOf(tag) + tag.length(),s.indexOf("</email>"));
		
		tag = "<membership_type>";
		membership_type = s.substring(s.indexOf(tag) + tag.length(),s.indexOf("</membership_type>"));
		
		tag = "<membership_ends>";
		membership_ends = s.substring(s.indexOf(tag) + tag.length(),s.indexOf("</membership_ends>"));

		tag = "<capable_upload>";
		capable_upload = s.substring(s.indexOf(tag) + tag.length(),s.indexOf("</capable_upload>"));
		
		tag = "<capable_download>";
		capable_download = s.substring(s.indexOf(tag) + tag.length(),s.indexOf("</capable_download>"));
		
		tag = "<capable_folders>";
		capable_folders = s.substring(s.indexOf(tag) + tag.length(),s.indexOf("</capable_folders>"));
		
		tag = "<capable_files>";
		capable_files = s.substring(s.indexOf(tag) + tag.length(),s.indexOf("</capable_files>"));
		
		tag = "<bandwidth_left>";
		bandwidth_left = s.substring(s.indexOf(tag) + tag.length(),s.indexOf("</bandwidth_left>"));

		tag = "<diskspace_left>";
		diskspace_left = s.substring(s.indexOf(tag) + tag.length(),s.indexOf("</diskspace_left>"));
	}
	
	/**
	 * Computes md5(token + md5(password)) as hex.
	 * @param token
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	
	private String tokenPass(String token) throws NoSuchAlgorithmException {

		MessageDigest digest = MessageDigest.getInstance("MD5");
		
		byte[] passwordBytes = password.getBytes();
	    digest.update(passwordBytes, 0, passwordBytes.length);
		String s = String.format("%032x", new BigInteger(1, digest.digest()));
		
		s = token + s;
		
		digest.reset();

		byte[] joinedBytes = s.getBytes();
		digest.update(joinedBytes, 0, joinedBytes.length);
		s = String.format("%032x", new BigInteger(1, digest.digest()));
			
		return s;
	}
	
	/**
	 * Get the capable_files status
	 * @return
	 */
	
	public String getCapableFiles() {
		return capable_files;
	}
	
	/**
	 * Get the capable_folders status
	 * @return
	 */
	
	public String getCapableFolders(){
		return capable_folders;
	}
	
	/**
	 * Get the capable_download status
	 * @return
	 */
	
	public String getCapableDownload() {
		return capable_download;
	}
	
	/**
	 * Get the capable_upload status
	 * @return
	 */
	
	public String getCapableUpload() {
		return capable_upload;
	}
	
	/**
	 * Return membership_ends 
	 * @return
	 */
	
	public String getMembershipEnds() {
		return membership_ends;
	}
	
	/**
	 * Return session_key
	 * @return
	 */
	
	public String getSessionKey() {
		return session_key;
	}
	
	/**
	 * Username e-mail
	 * @return
	 */
	
	public String getEmail() {
		return email;
	}
	
	/**
	 * Returns membership type
	 * @return
	 */
	
	public String getMembershipType() {
		return membership_type;
	}
	
	/**
	 * Returns the Diskspace Left
	 * @return
	 */
	
	public String getDiskspaceLeft() {
		return diskspace_left;
	}
	
	/**
	 * Returns the BandwidthLeft
	 * @return
	 */
	
	public String getBandwidthLeft() {
		return bandwidth_left;
	}
}
