/*
 * Wraps the SendSpace folder methods: each static method posts the session key from the
 * SendSpaceService plus its own named parameters through HttpPostMethod.postMethod, then reads the
 * raw XML reply as text. Methods returning data throw BadRequestException carrying the reply when
 * it contains status="fail", otherwise they hand the text to FolderEntry or MultipartEntry to
 * parse. Methods returning boolean only look for an ok status and never throw on a failed reply.
 * The param and param_data arrays are paired by position, so their orders must stay aligned.
 */
package welvovan.Folders;

import java.util.ArrayList;
import java.util.List;

import welvovan.Authentication.SendSpaceService;
import welvovan.Data.AddressEntry;
import welvovan.Data.FolderEntry;
import welvovan.Data.MultipartEntry;
import welvovan.Shared.BadRequestException;
import welvovan.Shared.HttpPostMethod;

public class Folders {

    public static FolderEntry getFolderInfo(SendSpaceService service, String folderID) throws Exception
    {
        String url="https://api.sendspace.com/rest/?method=folders.getinfo";
        String[] param = {"session_key","folder_id"};
        String[] param_data = {service.getSessionKey(),folderID};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"fail\""))
            throw new BadRequestException(s);
        // Only this method uses the two-argument FolderEntry constructor, passing true.
        return new FolderEntry(s,true);
    
    }

    public static FolderEntry createNewFolder(SendSpaceService service, String name, boolean shared, String parent_folder_id) throws Exception
    {
        // shared is sent as text: true gives i=1 and ""+i yields "1", false stays "0".
        int i = 0;
        if(shared)
        {
         i=1;   
        }
        String url="https://api.sendspace.com/rest/?method=folders.create";
        String[] param = {"session_key","name","shared","parent_folder_id"};
        String[] param_data = {service.getSessionKey(),name,""+i,parent_folder_id};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"fail\""))
            throw new BadRequestException(s);
        return new FolderEntry(s);
    }

    public static FolderEntry setFolderInfo(SendSpaceService service, FolderEntry e, String name, boolean shared, String parent_folder_id) throws Exception
    {
        int i = 0;
        if(shared)
        {
         i=1;   
        }
        String url="https://api.sendspace.com/rest/?method=folders.setinfo";
        String[] param = {"session_key","folder_id","name","shared","parent_folder_id"};
        // The folder to change is identified by e.folderID(), while name, shared and
        // parent_folder_id carry the new values.
        String[] param_data = {service.getSessionKey(),e.folderID(),name,""+i,parent_folder_id};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"fail\""))
            throw new BadRequestException(s);
        return new FolderEntry(s);
    }

    public static boolean deleteFolder(SendSpaceService service, FolderEntry e) throws Exception
    {
        String url="https://api.sendspace.com/rest/?method=folders.delete";
        String[] param = {"session_key","folder_id"};
        String[] param_data = {service.getSessionKey(),e.folderID()};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        // The match includes the closing >, so true needs status="ok" to be the last attribute of
        // its tag.
        if(s.contains("status=\"ok\">"))
            return true;
        return false;
    }

    public static List<FolderEntry> getFolders(SendSpaceService service) throws Exception
    {
        List<FolderEntry> list = new ArrayList<FolderEntry>();
        String url="https://api.sendspace.com/rest/?method=folders.getall";
        String[] param = {"session_key"};
        String[] param_data = {service.getSessionKey()};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"fail\""))
            throw new BadRequestException(s);
        // Each pass cuts the text from the first "<folder" to the first "/>" plus its two
        // characters, parses it, then drops everything up to the end of that element. For <folder
        // id="1"/><folder id="2"/></result> the first pass takes <folder id="1"/> and leaves
        // <folder id="2"/></result>. When no "<folder" remains, indexOf returns -1, substring
        // throws, and the loop ends.
        boolean hasMore=true;
        // Cut out one <folder .../> element per pass until none is left
        while(hasMore)
        {
            try{
        String tmp = s.substring(s.indexOf("<folder"),s.indexOf("/>")+2);
        list.add(new FolderEntry(tmp));
        // tmp begins at the first "<folder", so indexOf(tmp) finds that same spot and the cut
        // resumes right after the parsed element.
        s=s.substring(s.indexOf(tmp)+tmp.length());
            }
            catch(Exception e)
            {
                // A failure while "<folder" is still present means an element could not be cut or
                // parsed, so it is rethrown rather than ending the list early.
                if(s.contains("<folder"))
                    throw e;
                hasMore=false;
            }
        }
        return list;
    }

    public static boolean moveFolder(SendSpaceService service, FolderEntry e, String folderID) throws Exception
    {
        String url="https://api.sendspace.com/rest/?method=folders.move";
        // The destination folder is sent as parent_folder_id.
        String[] param = {"session_key","folder_id","parent_folder_id"};
        String[] param_data = {service.getSessionKey(),e.folderID(),folderID};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"ok\""))
            return true;
        return false;
    }

    public static boolean emailFolder(SendSpaceService service,FolderEntry e, AddressEntry a, String message) throws Exception
    {
        // Delegates to the String overload with the address taken from the AddressEntry.
        return emailFolder(service,e,a.getEmail(),message);
    }

    public static boolean emailFolder(SendSpaceService service, FolderEntry e, String email, String message) throws Exception
    {
        String url="https://api.sendspace.com/rest/?method=folders.sendmail";
        String[] param = {"session_key","folder_id","emails","message"};
        // The single address string goes into the emails parameter.
        String[] param_data = {service.getSessionKey(),e.folderID(),email,message};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"ok\">"))
            return true;
        return false;
    }

    public static MultipartEntry getFolderContents(SendSpaceService service, FolderEntry e) throws Exception
    {
        String url="https://api.sendspace.com/rest/?method=folders.getContents";
        String[] param = {"session_key","folder_id"};
        String[] param_data = {service.getSessionKey(),e.folderID()};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"fail\""))
            throw new BadRequestException(s);
        // Contents come back as a mixed reply, so MultipartEntry rather than FolderEntry parses
        // it.
        return new MultipartEntry(s);
    }

    public static MultipartEntry getFolderSharedContents(SendSpaceService service, FolderEntry e) throws Exception
    {
        // Same request shape as getFolderContents; only the method name in the URL differs.
        String url="https://api.sendspace.com/rest/?method=folders.getShared";
        String[] param = {"session_key","folder_id"};
        String[] param_data = {service.getSessionKey(),e.folderID()};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"fail\""))
            throw new BadRequestException(s);
        return new MultipartEntry(s);
    }
}
