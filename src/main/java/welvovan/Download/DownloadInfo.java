package welvovan.Download;

import welvovan.Authentication.SendSpaceService;
import welvovan.Data.FileEntry;
import welvovan.Data.SimpleFileInfo;
import welvovan.Shared.BadRequestException;
import welvovan.Shared.HttpPostMethod;

public class DownloadInfo
{
    /**
     * 
     * @param fileID
     * @return A SimpleFileInfo object representing the file specified by the fileID parameter. 
     * @throws Exception Throws an exception if the request fails.
     */
    public static SimpleFileInfo getDownloadInfo(SendSpaceService service, String fileID) throws Exception
    {
        String url="https://api.sendspace.com/rest/?method=download.getinfo";
        String[] param = {"session_key","file_id"};
        String[] param_data = {service.getSessionKey(),fileID};
        String s = HttpPostMethod.postMethod(url, param, param_data);
        if(s.contains("status=\"fail\""))
            throw new BadRequestException(s);
        return new SimpleFileInfo(s);
    
    }
    /**
     * 
     * @param e A FileEntry
     * @return A SimpleFileInfo object representing the file of the given FileEntry. 
     * @throws Exception Throws an exception if the request fails.
     */
    public static SimpleFileInfo getDownloadInfo(SendSpaceService service, FileEntry e) throws Exception
    {
        return getDownloadInfo(service, e.fileID());
    }
}
