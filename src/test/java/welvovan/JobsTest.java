/*
 * Exercises each library call end to end against a SendSpaceStub server that is started fresh on a
 * free localhost port before every test. The sendspace.api property points HttpPostMethod's posts
 * at that server, and a SendSpaceService is signed in as its single account. Because every test
 * starts from an empty account that holds only root folder "0", counts and list positions can be
 * asserted exactly. Helpers write temporary files, upload them and read download addresses back,
 * so results are checked through the library's getters and against the stored bytes. Refusals show
 * up either as BadRequestException or as a false result, depending on the call.
 */
package welvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.SendSpaceStub;
import welvovan.AddressBook.AddressBook;
import welvovan.Authentication.SendSpaceService;
import welvovan.Data.AddressEntry;
import welvovan.Data.AnonymousFileEntry;
import welvovan.Data.FileEntry;
import welvovan.Data.FolderEntry;
import welvovan.Data.MultipartEntry;
import welvovan.Data.Progress;
import welvovan.Data.SimpleFileInfo;
import welvovan.Download.DownloadInfo;
import welvovan.Files.Files;
import welvovan.Folders.Folders;
import welvovan.Shared.BadRequestException;
import welvovan.Upload.Upload;
import welvovan.Upload.Anonymous.AnonymousUpload;

/**
 * Each job of the library, called as its users call it, against the stand-in server of stubs/.
 */
public class JobsTest {

    /**
     * The same key, user and password go to SendSpaceStub.start, so sign-in works only when the
     * library derives the tokened password that the stub expects from them; wrongPasswordIsRefused
     * changes just the password.
     */
    private static final String KEY = "TESTKEY";
    private static final String USER = "alice@example.com";
    private static final String PASSWORD = "secret";

    /**
     * JUnit creates this folder before each test and removes it afterwards, so files written by
     * file() do not outlast a test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private SendSpaceStub stub;
    private SendSpaceService service;

    @Before
    public void signIn() throws Exception
    {
        // Port 0 lets the system choose a free port, which stub.port() reads back; a new stub per
        // test means each test begins with no contacts or files and only the root folder.
        stub = SendSpaceStub.start(0, KEY, USER, PASSWORD);
        // HttpPostMethod swaps the scheme and host of api.sendspace.com addresses for this value,
        // so it must be set before the SendSpaceService below signs in.
        System.setProperty("sendspace.api", "http://localhost:" + stub.port());
        service = new SendSpaceService(USER, PASSWORD, KEY);
    }

    @After
    public void stop()
    {
        // Stops at once and frees the port; the next test starts its own stub on another free
        // port.
        stub.stop();
    }

    private File file(String name, String text) throws Exception
    {
        // The texts used here are ASCII, so the stored size equals the character count: "some
        // notes" is 10 bytes.
        File f = temp.newFile(name);
        java.nio.file.Files.writeString(f.toPath(), text);
        return f;
    }

    private FileEntry upload(String name, String text) throws Exception
    {
        return new Upload(service).uploadFile(file(name, text));
    }

    private static String read(String url) throws Exception
    {
        // With the stub, a /download/ address returns the stored bytes and counts one more
        // download of that file.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private FolderEntry folder(String name, String parent) throws Exception
    {
        // An empty parent id puts the folder at the root "0", as
        // createNewFolderInTheRootOrAnotherFolder checks.
        return Folders.createNewFolder(service, name, false, parent);
    }

    @Test
    public void signInReadsTheAccount() throws Exception
    {
        assertEquals(USER, service.getEmail());
        assertEquals("1", service.getCapableFolders());
        // The stub reports 2^30 bytes minus the bytes of all files kept in folders.
        assertEquals(String.valueOf(1L << 30), service.getDiskspaceLeft());
        upload("a.txt", "12345");
        // A fresh sign-in is needed because the stub computes diskspace_left only while answering
        // auth.login; after the 5-byte upload that gives 1073741824 - 5 = 1073741819.
        assertEquals(String.valueOf((1L << 30) - 5), new SendSpaceService(USER, PASSWORD, KEY).getDiskspaceLeft());
    }

    @Test
    public void sessionIsValidAfterSignIn() throws Exception
    {
        assertTrue(service.isSessionValid());
    }

    @Test
    public void logoutEndsTheSession() throws Exception
    {
        // After logout the stub no longer knows the session key, so the session check fails and a
        // second logout is refused; the library reports both as false rather than throwing.
        assertTrue(service.logout());
        assertFalse(service.isSessionValid());
        assertFalse(service.logout());
    }

    @Test
    public void getContactsListsEachContact() throws Exception
    {
        // Each stub starts with no contacts and keeps them in insertion order, which the index
        // checks below rely on.
        assertTrue(AddressBook.getContacts(service).isEmpty());
        AddressBook.addContact(service, "bob@example.com");
        AddressBook.addContact(service, "carol@example.com", "Carol", "friend");
        List<AddressEntry> list = AddressBook.getContacts(service);
        assertEquals(2, list.size());
        assertEquals("bob@example.com", list.get(0).getEmail());
        assertEquals("Carol", list.get(1).getName());
    }

    @Test
    public void addContactWithAndWithoutName() throws Exception
    {
        AddressEntry plain = AddressBook.addContact(service, "bob@example.com");
        assertEquals("bob@example.com", plain.getEmail());
        // Without a name the stub stores the empty field text, so the name comes back as "" and
        // not null; the stub gives every contact type 0.
        assertEquals("", plain.getName());
        AddressEntry named = AddressBook.addContact(service, "carol@example.com", "Carol", "friend");
        assertEquals("Carol", named.getName());
        assertEquals("friend", named.getDescription());
        assertEquals(0, named.getType());
    }

    @Test
    public void updateContactChangesNameAndDescription() throws Exception
    {
        AddressEntry e = AddressBook.addContact(service, "bob@example.com");
        AddressEntry changed = AddressBook.updateContact(service, e, "Bob", "colleague");
        assertEquals("Bob", changed.getName());
        // Reading the list back shows the server kept the change, not only the returned entry.
        assertEquals("colleague", AddressBook.getContacts(service).get(0).getDescription());
    }

    @Test
    public void deleteContactRemovesIt() throws Exception
    {
        AddressEntry e = AddressBook.addContact(service, "bob@example.com");
        assertTrue(AddressBook.deleteContact(service, e));
        assertTrue(AddressBook.getContacts(service).isEmpty());
        // The second delete names a contact the stub no longer has; it answers fail, and the call
        // gives false.
        assertFalse(AddressBook.deleteContact(service, e));
    }

    @Test
    public void uploadFileStoresItInTheRootFolder() throws Exception
    {
        FileEntry e = upload("notes.txt", "some notes");
        assertEquals("notes.txt", e.fileName());
        // 10 is the byte count of "some notes"; an upload made while signed in lands in root
        // folder "0".
        assertEquals(10, e.fileSize());
        assertEquals("0", e.folderID());
        assertEquals("some notes", read(e.directDownloadURL()));
    }

    @Test
    public void progressReportsTheFinishedUpload() throws Exception
    {
        Upload upload = new Upload(service);
        upload.uploadFile(file("a.txt", "abc"));
        // The progress address belongs to the last upload, so it can still be polled after that
        // upload has finished.
        Progress progress = new Progress(upload.getProgressURL());
        progress.update();
        assertEquals("done", progress.getStatus());
        // Once the upload finishes, the stub sets the received bytes to the total and reports
        // done, so the meter is received*100/total = 100.
        assertEquals(100, progress.getPrgressPercent());
        assertEquals(progress.getTotalSize(), progress.getUploadedBytes());
        // The total is the request's Content-Length, which also counts the multipart boundaries
        // and the other fields, so it exceeds the 3 file bytes.
        assertTrue(progress.getTotalSize() > 3);
    }

    @Test
    public void anonymousUploadGivesADownloadAddress() throws Exception
    {
        // Only the API key is given, with no session; the stub keeps anonymous files outside every
        // folder, so they are reached through the download address and not through the files
        // calls.
        AnonymousFileEntry e = new AnonymousUpload(KEY).uploadFile(file("anon.txt", "anonymous"));
        assertEquals("anon.txt", e.fileName());
        assertEquals("anonymous", read(e.downloadURL()));
    }

    @Test
    public void getFileInfoGivesTheFileBack() throws Exception
    {
        FileEntry e = upload("notes.txt", "some notes");
        FileEntry info = Files.getFileInfo(service, e.fileID());
        assertEquals(e.fileID(), info.fileID());
        assertEquals("notes.txt", info.fileName());
        assertEquals(10, info.fileSize());
    }

    @Test
    public void moveToFolderFilesItThere() throws Exception
    {
        FileEntry e = upload("notes.txt", "some notes");
        FolderEntry docs = folder("Docs", "");
        FileEntry moved = Files.moveToFolder(service, e, docs.folderID());
        assertEquals(e.fileID(), moved.fileID());
        assertEquals(docs.folderID(), moved.folderID());
    }

    @Test
    public void setFileInfoChangesTheFile() throws Exception
    {
        FileEntry e = upload("notes.txt", "some notes");
        FolderEntry docs = folder("Docs", "");
        // Given as name, description, password and folder, these values are what the assertions
        // below read back; the stub's files.setinfo skips empty values.
        FileEntry changed = Files.setFileInfo(service, e, "renamed.txt", "my notes", "pw", docs.folderID(), "", "", "", "");
        assertEquals(e.fileID(), changed.fileID());
        assertEquals("renamed.txt", changed.fileName());
        assertEquals("my notes", changed.description());
        assertEquals("pw", changed.filePassword());
        assertEquals(docs.folderID(), changed.folderID());
    }

    @Test
    public void deleteFileRemovesIt() throws Exception
    {
        FileEntry e = upload("notes.txt", "some notes");
        assertTrue(Files.deleteFile(service, e));
        // The stub answers getinfo for a deleted file with a fail result, which surfaces as
        // BadRequestException, while a second delete just gives false.
        assertThrows(BadRequestException.class, () -> Files.getFileInfo(service, e.fileID()));
        assertFalse(Files.deleteFile(service, e));
    }

    @Test
    public void sendFileEmailToAnAddressOrAContact() throws Exception
    {
        FileEntry e = upload("notes.txt", "some notes");
        assertTrue(Files.sendFileEmail(service, e, "dave@example.com", "have a look"));
        assertTrue(Files.sendFileEmail(service, e, AddressBook.addContact(service, "bob@example.com"), "for you"));
        // The stub refuses an empty address as a missing field, so the call returns false.
        assertFalse(Files.sendFileEmail(service, e, "", "to no one"));
    }

    @Test
    public void getDownloadInfoByIdAndByEntry() throws Exception
    {
        FileEntry e = upload("data.bin", "downloadable");
        SimpleFileInfo info = DownloadInfo.getDownloadInfo(service, e.fileID());
        assertEquals(e.fileID(), info.fileID());
        assertEquals("data.bin", info.name());
        // 12 is the byte count of "downloadable".
        assertEquals(12, info.fileSize());
        assertEquals("downloadable", read(info.url()));
        // Passing the entry instead of its id must give the same address.
        assertEquals(info.url(), DownloadInfo.getDownloadInfo(service, e).url());
        // An id the stub never issued gives a fail answer, which this call raises as an exception
        // rather than returning a value.
        assertThrows(BadRequestException.class, () -> DownloadInfo.getDownloadInfo(service, "unknown"));
    }

    @Test
    public void getFolderInfoCountsWhatIsInside() throws Exception
    {
        FolderEntry docs = folder("Docs", "");
        folder("Old", docs.folderID());
        Files.moveToFolder(service, upload("notes.txt", "some notes"), docs.folderID());
        FolderEntry info = Folders.getFolderInfo(service, docs.folderID());
        assertEquals("Docs", info.getName());
        // Only direct contents are counted: one file of 10 bytes and one child folder, Old.
        assertEquals(1, info.getTotalFiles());
        assertEquals(10, info.getTotalSize());
        assertEquals(1, info.getTotalFolders());
    }

    @Test
    public void createNewFolderInTheRootOrAnotherFolder() throws Exception
    {
        FolderEntry docs = Folders.createNewFolder(service, "Docs", true, "");
        assertEquals("Docs", docs.getName());
        assertEquals("0", docs.getParentFolderID());
        // Passing true creates the folder shared, and the stub stores shared as "1".
        assertTrue(docs.isShared());
        FolderEntry old = folder("Old", docs.folderID());
        assertEquals(docs.folderID(), old.getParentFolderID());
        assertFalse(old.isShared());
    }

    @Test
    public void setFolderInfoRenamesSharesAndReparents() throws Exception
    {
        FolderEntry a = folder("A", "");
        // B is created at the root, then renamed, shared and moved under A in a single call.
        FolderEntry changed = Folders.setFolderInfo(service, folder("B", ""), "B2", true, a.folderID());
        assertEquals("B2", changed.getName());
        assertTrue(changed.isShared());
        assertEquals(a.folderID(), changed.getParentFolderID());
    }

    @Test
    public void deleteFolderRemovesItWithAllInside() throws Exception
    {
        FolderEntry docs = folder("Docs", "");
        folder("Old", docs.folderID());
        assertTrue(Folders.deleteFolder(service, docs));
        // Deleting Docs also deletes Old beneath it, so only the root folder is left.
        assertEquals(1, Folders.getFolders(service).size());
        // Docs no longer exists, so the second delete gives false.
        assertFalse(Folders.deleteFolder(service, docs));
    }

    @Test
    public void getFoldersListsEveryFolder() throws Exception
    {
        FolderEntry docs = folder("Docs", "");
        folder("Old", docs.folderID());
        List<FolderEntry> list = Folders.getFolders(service);
        // The list holds root, Docs and Old in creation order, with the root first because the
        // stub creates it at start.
        assertEquals(3, list.size());
        assertEquals("0", list.get(0).folderID());
        assertEquals(docs.folderID(), list.get(1).folderID());
        assertEquals("Old", list.get(2).getName());
    }

    @Test
    public void moveFolderUnderAnother() throws Exception
    {
        FolderEntry a = folder("A", "");
        FolderEntry b = folder("B", "");
        assertTrue(Folders.moveFolder(service, b, a.folderID()));
        // The move is checked by reading the folder back from the server.
        assertEquals(a.folderID(), Folders.getFolderInfo(service, b.folderID()).getParentFolderID());
    }

    @Test
    public void emailFolderToAnAddressOrAContact() throws Exception
    {
        FolderEntry docs = folder("Docs", "");
        assertTrue(Folders.emailFolder(service, docs, "dave@example.com", "have a look"));
        assertTrue(Folders.emailFolder(service, docs, AddressBook.addContact(service, "bob@example.com"), "for you"));
    }

    @Test
    public void getFolderContentsListsFoldersThenFiles() throws Exception
    {
        FolderEntry docs = folder("Docs", "");
        FileEntry e = Files.moveToFolder(service, upload("notes.txt", "some notes"), docs.folderID());
        // Before Old exists, the listing holds only the moved file.
        MultipartEntry contents = Folders.getFolderContents(service, docs);
        assertEquals(e.fileID(), contents.getFiles().get(0).fileID());
        FolderEntry old = folder("Old", docs.folderID());
        contents = Folders.getFolderContents(service, docs);
        // Once Old exists, the stub answers with child folders before files, and the library
        // splits them into two lists that hold exactly one entry each.
        assertEquals(old.folderID(), contents.getFolders().get(0).folderID());
        assertEquals(1, contents.getFolders().size());
        assertEquals(e.fileID(), contents.getFiles().get(0).fileID());
        assertEquals(1, contents.getFiles().size());
    }

    @Test
    public void getFolderSharedContentsListsASharedFolder() throws Exception
    {
        FolderEntry shared = Folders.createNewFolder(service, "Public", true, "");
        FileEntry e = Files.moveToFolder(service, upload("notes.txt", "some notes"), shared.folderID());
        // The shared listing works only because the folder was created shared;
        // sharedListingOfUnsharedFolderIsRefused covers the unshared case.
        MultipartEntry contents = Folders.getFolderSharedContents(service, shared);
        assertEquals(e.fileID(), contents.getFiles().get(0).fileID());
        assertEquals("notes.txt", contents.getFiles().get(0).fileName());
    }

    @Test
    public void wrongPasswordIsRefused()
    {
        // The stub compares md5(token + md5(password)) with what the library sent; the wrong
        // password fails with code 4, raised from the constructor.
        assertThrows(BadRequestException.class, () -> new SendSpaceService(USER, "wrong", KEY));
    }

    @Test
    public void callAfterLogoutIsRefused() throws Exception
    {
        service.logout();
        // Listing calls throw once the session is gone, while logout and the other boolean calls
        // answer false.
        assertThrows(BadRequestException.class, () -> AddressBook.getContacts(service));
        assertThrows(BadRequestException.class, () -> Folders.getFolders(service));
    }

    @Test
    public void addContactWithEmptyEmailIsRefused()
    {
        // The stub refuses an empty email as a missing field.
        assertThrows(BadRequestException.class, () -> AddressBook.addContact(service, ""));
    }

    @Test
    public void sharedListingOfUnsharedFolderIsRefused() throws Exception
    {
        FolderEntry docs = folder("Docs", "");
        assertThrows(BadRequestException.class, () -> Folders.getFolderSharedContents(service, docs));
    }

    @Test
    public void moveFolderBelowItselfGivesFalse() throws Exception
    {
        FolderEntry a = folder("A", "");
        FolderEntry b = folder("B", a.folderID());
        // B lies under A, so moving A under B would make a cycle: the stub walks up from B through
        // its parents, meets A and refuses. Moving A under itself is refused at the first step.
        assertFalse(Folders.moveFolder(service, a, b.folderID()));
        assertFalse(Folders.moveFolder(service, a, a.folderID()));
    }
}
