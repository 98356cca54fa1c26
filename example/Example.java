/*
 * Runs the library once from the command line: it signs in, prints the account's figures, uploads
 * the file named by the fourth argument, creates an unshared folder called Example, moves the file
 * into it, prints that folder's files with their addresses, then signs out. The system property
 * sendspace.api can point the same run at another host.
 */
import java.io.File;

import welvovan.Authentication.SendSpaceService;
import welvovan.Data.FileEntry;
import welvovan.Data.FolderEntry;
import welvovan.Data.MultipartEntry;
import welvovan.Files.Files;
import welvovan.Folders.Folders;
import welvovan.Upload.Upload;

/**
 * Signs in, uploads a file, files it in a new folder, lists that folder and signs out.
 * Usage: java -cp ... example/Example.java API_KEY USER_NAME PASSWORD FILE
 */
public class Example {

    public static void main(String[] args) throws Exception
    {
        // The command line gives the API key first, but the constructor takes it last, after user
        // name and password; a wrong password makes the constructor throw, so the run stops here.
        SendSpaceService service = new SendSpaceService(args[1], args[2], args[0]);
        System.out.println("Signed in as " + service.getEmail() + " (" + service.getMembershipType() + "), "
                + service.getDiskspaceLeft() + " bytes of disk space and " + service.getBandwidthLeft() + " of bandwidth left");

        FileEntry file = new Upload(service).uploadFile(new File(args[3]));
        System.out.println("Uploaded " + file.fileName() + " (" + file.fileSize() + " bytes) as file " + file.fileID());

        FolderEntry folder = Folders.createNewFolder(service, "Example", false, "");
        // The returned entry replaces the uploaded one, so the download address printed at the end
        // comes from the entry the move gave back.
        file = Files.moveToFolder(service, file, folder.folderID());
        System.out.println("Moved it into folder " + folder.getName() + " (" + folder.folderID() + ")");

        MultipartEntry contents = Folders.getFolderContents(service, folder);
        for (FileEntry e : contents.getFiles())
            System.out.println("  " + e.fileName() + "  " + e.fileSize() + " bytes  " + e.directDownloadURL());

        System.out.println("Download address: " + file.directDownloadURL());
        System.out.println("Logged out: " + service.logout());
    }
}
