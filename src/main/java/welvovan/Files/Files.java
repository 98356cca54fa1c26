package welvovan.Files;

import welvovan.Authentication.SendSpaceService;
import welvovan.Data.AddressEntry;
import welvovan.Data.FileEntry;
import welvovan.Shared.BadRequestException;
import welvovan.Shared.HttpPostMethod;

public class Files {

    /**
     * 
     * @param fileID
     * @return A FileEntry object representing the file specified by the fileID parameter. 
     * @throws Exception Throws an exception if the request fails.
     */
        public static FileEntry getFileInfo(SendSpaceService service, String fileID) throws Exception
    {
        String url="https://api.sendspace.com/rest/?method=files.getinfo";
        String[] param = {"session_key","file_id"};
        String[] param_data = {service.getSessionKey(),fileID};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"fail\""))
            throw new BadRequestException(s);
        return new FileEntry(s);
    
    }
        
   /**
    * 
    * @param e The file to be moved
    * @param FolderID A destination folderID that the file is to be moved to
    * @return A FileEntry representing the moved file.
    * @throws Exception Throws an exception if the request fails.
    */
    public static FileEntry moveToFolder(SendSpaceService service, FileEntry e,String FolderID) throws Exception
    {
        String url="https://api.sendspace.com/rest/?method=files.movetofolder";
        String[] param = {"session_key","file_id","folder_id"};
        String[] param_data = {service.getSessionKey(),e.fileID(),FolderID};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"fail\""))
            throw new BadRequestException(s);
        return new FileEntry(s);
    }
    
    /**
     * Sets several file parameters at the same time.
     * 
     * @param e The file to be changed
     * @param name Sets the name of the file
     * @param description Sets the description
     * @param password Sets the password
     * @param folderID The ID of the folder for the file
     * @param timelimit Sets the time limit on the file
     * @param download_limit Sets the downloads limit on the file
     * @param limit_action The action upon reaching either time/download limit
     * @param limit_action_to_folder The ID of the folder to move to
     * @return A FileEntry representing the changed file.
     * @throws Exception Throws an exception if the request fails.
     */
    public static FileEntry setFileInfo(SendSpaceService service, FileEntry e, String name, String description, String password, String folderID, String timelimit, String download_limit, String limit_action, String limit_action_to_folder) throws Exception
    {
        String url="https://api.sendspace.com/rest/?method=files.setinfo";
        String[] param = {"session_key","file_id","name","description","password","folder_id","time_limit","downloads_limit","limit_action","limit_action_to_folder"};
        String[] param_data = {service.getSessionKey(),e.fileID(),name,description,password,folderID,timelimit,download_limit,limit_action,limit_action_to_folder};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"fail\""))
            throw new BadRequestException(s);
        return new FileEntry(s);
    }
    
    /**
     * Delete a file
     * 
     * @param e The file to delete
     * @return A boolean of value True if the delete was successful
     * @throws Exception
     */
    public static boolean deleteFile(SendSpaceService service, FileEntry e) throws Exception
    {
        String url="https://api.sendspace.com/rest/?method=files.delete";
        String[] param = {"session_key","file_id"};
        String[] param_data = {service.getSessionKey(),e.fileID()};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"ok\""))
            return true;
        return false;
    }
    
    /**
     * Send an email with a link to a file stored in the user's account.
     * 
     * @param e The file to send
     * @param a Address entity representing email to send to
     * @param message Email message
     * @return A boolean of value True if the email was sent successfully
     * @throws Exception
     */
    public static boolean sendFileEmail(SendSpaceService service, FileEntry e, AddressEntry a, String message) throws Exception
    {
        return sendFileEmail(service, e, a.getEmail(), message);
    }
    
    /**
     * Send an email with a link to a file stored in the user's account.
     * 
     * @param e The file to send
     * @param email Email to send file information to
     * @param message Email message
     * @return A boolean of value True if the email was sent successfully
     * @throws Exception
     */
    public static boolean sendFileEmail(SendSpaceService service, FileEntry e, String email, String message) throws Exception
    {
        String url="https://api.sendspace.com/rest/?method=files.sendmail";
        String[] param = {"session_key","file_id","emails","message"};
        String[] param_data = {service.getSessionKey(),e.fileID(),email,message};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"ok\""))
            return true;
        return false;
    }
}
