/*
 * A stand-in for the file-hosting API server, for runs and tests on this machine only: the real
 * server can't be reached from here. It is written from the library's callers and parsers. It holds
 * one account in memory (contacts, folders, stored file bytes, sessions, uploads in flight) and
 * answers each call in the shape that the library scans for. Mail is not sent: it is printed.
 *
 * Start: java stubs/SendSpaceStub.java PORT API_KEY USER_NAME PASSWORD
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SendSpaceStub {

    /**
     * Disk space, bandwidth and the largest file size are fixed for every run in this stub, where
     * the real service takes them from the account's plan.
     */
    static final long DISK_SPACE = 1L << 30;
    static final long BANDWIDTH = 10L << 30;
    static final long MAX_FILE_SIZE = 10L << 20;

    /** A refused call: answered with status="fail". */
    static class Refused extends RuntimeException {
        final int code;
        Refused(int code, String text) { super(text); this.code = code; }
    }

    static class Folder {
        String id, name, parent;
        boolean shared;
    }

    static class StoredFile {
        String id, name, description = "", folder, password = "", deleteKey;
        byte[] bytes;
        long uploadTime;
        int downloads;
    }

    /** An upload that upload.getInfo or anonymous.uploadgetinfo opened. */
    static class Transfer {
        String extraInfo;
        boolean anonymous, done;
        long received, total, started, finished;
    }

    /** A part of a multipart/form-data body: a field's text, or a file's name and bytes. */
    static class Part {
        String fileName;
        byte[] bytes;
        String text() { return new String(bytes, StandardCharsets.UTF_8); }
    }

    private final String apiKey, user, password;
    private final HttpServer server;
    private final String base;
    private final Set<String> tokens = new HashSet<>();
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, String[]> contacts = new LinkedHashMap<>();
    private final Map<String, Folder> folders = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, Transfer> transfers = new HashMap<>();
    private long nextId, downloaded;

    private SendSpaceStub(int port, String apiKey, String user, String password) throws IOException {
        this.apiKey = apiKey;
        this.user = user;
        this.password = password;
        Folder root = new Folder();
        root.id = "0";
        root.name = "Root";
        root.parent = "";
        folders.put(root.id, root);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts a stand-in on localhost:port (0 for a free port) that accepts apiKey and holds one account. */
    public static SendSpaceStub start(int port, String apiKey, String user, String password) throws IOException {
        return new SendSpaceStub(port, apiKey, user, password);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SendSpaceStub stub = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("API stand-in listening on " + stub.base + " (set -Dsendspace.api=" + stub.base + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] p = path.split("/");
        try {
            if (path.startsWith("/rest")) {
                String query = ex.getRequestURI().getQuery();
                String method = query == null ? "" : query.replaceFirst("^.*method=([^&]*).*$", "$1");
                String body;
                try {
                    body = "<result method=\"" + method + "\" status=\"ok\">" + call(method, form(ex, null)) + "</result>";
                } catch (Refused r) {
                    body = "<result method=\"" + method + "\" status=\"fail\"><error code=\"" + r.code
                            + "\" text=\"" + esc(r.getMessage()) + "\"/></result>";
                }
                send(ex, 200, "text/xml; charset=utf-8", xml(body));
            } else if (p.length == 3 && p[1].equals("upload")) {
                send(ex, 200, "text/plain; charset=utf-8", receive(ex, p[2]).getBytes(StandardCharsets.UTF_8));
            } else if (p.length == 3 && p[1].equals("progress")) {
                send(ex, 200, "text/xml; charset=utf-8", xml(progress(p[2])));
            } else if (p.length == 3 && p[1].equals("download")) {
                send(ex, 200, "application/octet-stream", download(p[2]));
            } else if (p.length == 4 && p[1].equals("delete")) {
                deleteAnonymous(p[2], p[3]);
                send(ex, 200, "text/plain; charset=utf-8", "deleted\n".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Refused r) {
            send(ex, 404, "text/plain; charset=utf-8", (r.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] xml(String result) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + result + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The API's methods: the answer's content inside the result element. */
    private synchronized String call(String method, Map<String, Part> f) {
        switch (method) {
            case "auth.createtoken": {
                checkApiKey(f);
                String token = random();
                tokens.add(token);
                return "<token>" + token + "</token>";
            }
            case "auth.login": {
                String token = field(f, "token");
                if (!tokens.remove(token) || !user.equals(field(f, "user_name"))
                        || !md5(token + md5(password)).equals(field(f, "tokened_password")))
                    throw new Refused(4, "Authentication failed");
                String key = random();
                sessions.add(key);
                long used = 0;
                for (StoredFile file : files.values())
                    if (file.folder != null)
                        used += file.bytes.length;
                // Membership type, its end date and every capable flag are fixed here whatever the
                // account, where the real service reports those of the signed-in account.
                return "<session_key>" + key + "</session_key><user_name>" + esc(user) + "</user_name><email>"
                        + esc(user) + "</email><membership_type>lite</membership_type><membership_ends>0</membership_ends>"
                        + "<capable_upload>1</capable_upload><capable_download>1</capable_download>"
                        + "<capable_folders>1</capable_folders><capable_files>1</capable_files>"
                        + "<bandwidth_left>" + (BANDWIDTH - downloaded) + "</bandwidth_left>"
                        + "<diskspace_left>" + (DISK_SPACE - used) + "</diskspace_left>";
            }
            case "anonymous.uploadgetinfo":
                checkApiKey(f);
                return openUpload(true);
        }
        String session = field(f, "session_key");
        if (!sessions.contains(session))
            throw new Refused(5, "Session not found or expired");
        switch (method) {
            case "auth.checksession":
                return "";
            case "auth.logout":
                sessions.remove(session);
                return "";
            case "upload.getInfo":
                return openUpload(false);
            case "addressbook.list": {
                StringBuilder sb = new StringBuilder();
                for (String[] c : contacts.values())
                    sb.append(contact(c));
                return sb.toString();
            }
            case "addressbook.add": {
                String email = required(f, "email");
                if (contacts.containsKey(email))
                    throw new Refused(7, "Contact already exists");
                String[] c = { email, field(f, "name"), field(f, "description") };
                contacts.put(email, c);
                return contact(c);
            }
            case "addressbook.update": {
                String[] c = contactOf(f);
                c[1] = field(f, "name");
                c[2] = field(f, "description");
                return contact(c);
            }
            case "addressbook.delete":
                contacts.remove(contactOf(f)[0]);
                return "";
            case "files.getinfo":
                return file(fileOf(f));
            case "files.movetofolder": {
                StoredFile file = fileOf(f);
                file.folder = folderOf(required(f, "folder_id")).id;
                return file(file);
            }
            case "files.setinfo": {
                StoredFile file = fileOf(f);
                if (!field(f, "folder_id").isEmpty())
                    file.folder = folderOf(field(f, "folder_id")).id;
                if (!field(f, "name").isEmpty())
                    file.name = field(f, "name");
                if (!field(f, "description").isEmpty())
                    file.description = field(f, "description");
                if (!field(f, "password").isEmpty())
                    file.password = field(f, "password");
                return file(file);
            }
            case "files.delete":
                files.remove(fileOf(f).id);
                return "";
            case "files.sendmail": {
                StoredFile file = fileOf(f);
                mail(required(f, "emails"), field(f, "message"), base + "/file/" + file.id);
                return "";
            }
            case "download.getinfo": {
                StoredFile file = fileOf(f);
                return "<download file_id=\"" + file.id + "\" name=\"" + esc(file.name) + "\" url=\"" + base
                        + "/download/" + file.id + "\" file_size=\"" + file.bytes.length + "\" />";
            }
            case "folders.getinfo": {
                Folder folder = folderOf(required(f, "folder_id"));
                long size = 0;
                int count = 0;
                for (StoredFile file : files.values())
                    if (folder.id.equals(file.folder)) {
                        count++;
                        size += file.bytes.length;
                    }
                String xml = folder(folder);
                return xml.substring(0, xml.length() - 2) + " total_files=\"" + count + "\" total_size=\"" + size
                        + "\" total_folders=\"" + children(folder).size() + "\"/>";
            }
            case "folders.create": {
                Folder folder = new Folder();
                folder.name = required(f, "name");
                folder.shared = field(f, "shared").equals("1");
                folder.parent = folderOf(field(f, "parent_folder_id").isEmpty() ? "0" : field(f, "parent_folder_id")).id;
                folder.id = newId();
                folders.put(folder.id, folder);
                return folder(folder);
            }
            case "folders.setinfo": {
                Folder folder = folderOf(required(f, "folder_id"));
                if (!field(f, "parent_folder_id").isEmpty())
                    reparent(folder, field(f, "parent_folder_id"));
                if (!field(f, "name").isEmpty())
                    folder.name = field(f, "name");
                if (!field(f, "shared").isEmpty())
                    folder.shared = field(f, "shared").equals("1");
                return folder(folder);
            }
            case "folders.delete": {
                Folder folder = folderOf(required(f, "folder_id"));
                if (folder.id.equals("0"))
                    throw new Refused(8, "The root folder can't be deleted");
                delete(folder);
                return "";
            }
            case "folders.getall": {
                StringBuilder sb = new StringBuilder();
                for (Folder folder : folders.values())
                    sb.append(folder(folder));
                return sb.toString();
            }
            case "folders.move":
                reparent(folderOf(required(f, "folder_id")), required(f, "parent_folder_id"));
                return "";
            case "folders.sendmail":
                mail(required(f, "emails"), field(f, "message"), base + "/folder/" + folderOf(required(f, "folder_id")).id);
                return "";
            case "folders.getShared":
            case "folders.getContents": {
                Folder folder = folderOf(required(f, "folder_id"));
                if (method.equals("folders.getShared") && !folder.shared)
                    throw new Refused(8, "Folder is not shared");
                StringBuilder sb = new StringBuilder();
                for (Folder child : children(folder))
                    sb.append(folder(child));
                for (StoredFile file : files.values())
                    if (folder.id.equals(file.folder))
                        sb.append(file(file));
                return sb.toString();
            }
            default:
                throw new Refused(1, "Unknown method");
        }
    }

    private String openUpload(boolean anonymous) {
        Transfer t = new Transfer();
        t.anonymous = anonymous;
        t.extraInfo = random();
        String id = random();
        transfers.put(id, t);
        return "<upload url=\"" + base + "/upload/" + id + "\" progress_url=\"" + base + "/progress/" + id
                + "\" max_file_size=\"" + MAX_FILE_SIZE + "\" upload_identifier=\"" + id + "\" extra_info=\""
                + t.extraInfo + "\"/>";
    }

    /** The upload address: counts the body's bytes as they arrive, then stores the file. */
    private String receive(HttpExchange ex, String id) throws IOException {
        Transfer t;
        synchronized (this) {
            t = transfers.get(id);
            if (t == null)
                return "upload_status=fail\nerror=Unknown upload identifier\n";
            String length = ex.getRequestHeaders().getFirst("Content-Length");
            t.total = length == null ? 0 : Long.parseLong(length);
            t.received = 0;
            t.started = System.currentTimeMillis();
        }
        Map<String, Part> f = form(ex, t);
        Part file = f.get("userfile");
        synchronized (this) {
            if (!id.equals(field(f, "UPLOAD_IDENTIFIER")) || !t.extraInfo.equals(field(f, "extra_info")))
                return "upload_status=fail\nerror=Unknown upload identifier\n";
            if (file == null || file.fileName == null || file.fileName.isEmpty())
                return "upload_status=fail\nerror=No file\n";
            if (file.bytes.length > MAX_FILE_SIZE)
                return "upload_status=fail\nerror=File too large\n";
            StoredFile stored = new StoredFile();
            stored.id = newId();
            stored.name = file.fileName;
            stored.bytes = file.bytes;
            stored.uploadTime = System.currentTimeMillis() / 1000;
            stored.folder = t.anonymous ? null : "0";
            stored.deleteKey = t.anonymous ? random() : null;
            files.put(stored.id, stored);
            t.received = t.total;
            t.done = true;
            t.finished = System.currentTimeMillis();
            if (!t.anonymous)
                return "upload_status=ok\nfile_id=" + stored.id + "\nfile_name=" + stored.name + "\n";
            return "<download_url>" + base + "/download/" + stored.id + "</download_url><delete_url>" + base + "/delete/"
                    + stored.id + "/" + stored.deleteKey + "</delete_url><file_id>" + stored.id
                    + "</file_id><file_name><![CDATA[" + stored.name + "]]></file_name>\n";
        }
    }

    private synchronized String progress(String id) {
        Transfer t = transfers.get(id);
        if (t == null)
            return "<result method=\"progress\" status=\"fail\"><error code=\"6\" text=\"Unknown upload identifier\"/></result>";
        long millis = t.started == 0 ? 0 : Math.max(1, (t.done ? t.finished : System.currentTimeMillis()) - t.started);
        long speed = millis == 0 ? 0 : t.received * 1000 / millis;
        long eta = speed == 0 ? 0 : (t.total - t.received) / speed;
        long meter = t.total == 0 ? 0 : t.received * 100 / t.total;
        String status = t.done ? "done" : t.started == 0 ? "waiting" : "uploading";
        return "<result method=\"progress\" status=\"ok\"><status>" + status + "</status><eta>" + eta + "</eta><speed>"
                + speed + "</speed><uploaded_bytes>" + t.received + "</uploaded_bytes><total_size>" + t.total
                + "</total_size><elapsed>" + millis / 1000 + "</elapsed><meter>" + meter + "</meter></result>";
    }

    private synchronized byte[] download(String id) {
        StoredFile file = files.get(id);
        if (file == null)
            throw new Refused(6, "File not found");
        file.downloads++;
        if (file.folder != null)
            downloaded += file.bytes.length;
        return file.bytes;
    }

    private synchronized void deleteAnonymous(String id, String key) {
        StoredFile file = files.get(id);
        if (file == null || !key.equals(file.deleteKey))
            throw new Refused(6, "File not found");
        files.remove(id);
    }

    /** Reads a multipart/form-data body; with a transfer, counts its bytes as they arrive. */
    private Map<String, Part> form(HttpExchange ex, Transfer t) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[65536];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
            if (t != null)
                synchronized (this) {
                    t.received += n;
                }
        }
        Map<String, Part> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary="))
            return parts;
        byte[] body = buf.toByteArray();
        byte[] delimiter = ("\r\n--" + type.replaceFirst("^.*boundary=\"?([^\";]*).*$", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
            int head = at + delimiter.length + 2;
            int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = indexOf(body, delimiter, content + 4);
            if (content < 0 || next < 0)
                break;
            String headers = new String(body, head, content - head, StandardCharsets.UTF_8);
            Part part = new Part();
            part.bytes = Arrays.copyOfRange(body, content + 4, next);
            if (headers.contains("filename=\""))
                part.fileName = headers.replaceFirst("(?s)^.*filename=\"([^\"]*)\".*$", "$1");
            parts.put(headers.replaceFirst("(?s)^.*?name=\"([^\"]*)\".*$", "$1"), part);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] find, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - find.length; i++) {
            for (int j = 0; j < find.length; j++)
                if (data[i + j] != find[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static String field(Map<String, Part> f, String name) {
        Part part = f.get(name);
        return part == null ? "" : part.text();
    }

    private void checkApiKey(Map<String, Part> f) {
        if (!apiKey.equals(field(f, "api_key")) || field(f, "api_version").isEmpty())
            throw new Refused(3, "Unknown API key");
    }

    private static String required(Map<String, Part> f, String name) {
        String value = field(f, name);
        if (value.isEmpty())
            throw new Refused(2, "Missing " + name);
        return value;
    }

    private String[] contactOf(Map<String, Part> f) {
        String[] c = contacts.get(required(f, "email"));
        if (c == null)
            throw new Refused(6, "Contact not found");
        return c;
    }

    private StoredFile fileOf(Map<String, Part> f) {
        StoredFile file = files.get(required(f, "file_id"));
        if (file == null || file.folder == null)
            throw new Refused(6, "File not found");
        return file;
    }

    private Folder folderOf(String id) {
        Folder folder = folders.get(id);
        if (folder == null)
            throw new Refused(6, "Folder not found");
        return folder;
    }

    private List<Folder> children(Folder parent) {
        List<Folder> list = new ArrayList<>();
        for (Folder folder : folders.values())
            if (parent.id.equals(folder.parent))
                list.add(folder);
        return list;
    }

    /** Moves a folder under another; refused into the folder itself or below it. */
    private void reparent(Folder folder, String parentId) {
        for (Folder up = folderOf(parentId); up != null; up = folders.get(up.parent))
            if (up == folder)
                throw new Refused(8, "A folder can't be moved into itself or below it");
        folder.parent = parentId;
    }

    private void delete(Folder folder) {
        for (Folder child : children(folder))
            delete(child);
        files.values().removeIf(file -> folder.id.equals(file.folder));
        folders.remove(folder.id);
    }

    private static void mail(String emails, String message, String url) {
        for (String email : emails.split(","))
            if (!email.isBlank())
                System.out.println("mail to " + email.trim() + ": " + message + " " + url);
    }

    private static String contact(String[] c) {
        return "<contact email=\"" + esc(c[0]) + "\" name=\"" + esc(c[1]) + "\" description=\"" + esc(c[2]) + "\" type=\"0\"/>";
    }

    private String file(StoredFile file) {
        return "<file id=\"" + file.id + "\" name=\"" + esc(file.name) + "\" description=\"" + esc(file.description)
                + "\" file_size=\"" + file.bytes.length + "\" upload_time=\"" + file.uploadTime + "\" folder_id=\""
                + file.folder + "\" password=\"" + esc(file.password) + "\" downloads=\"" + file.downloads
                + "\" direct_download_url=\"" + base + "/download/" + file.id + "\" download_page_url=\"" + base
                + "/file/" + file.id + "\"/>";
    }

    private String folder(Folder folder) {
        return "<folder id=\"" + folder.id + "\" name=\"" + esc(folder.name) + "\" parent_folder_id=\"" + folder.parent
                + "\" shared=\"" + (folder.shared ? 1 : 0) + "\" public_url=\"" + base + "/folder/" + folder.id
                + "\" rss_url=\"" + base + "/rss/" + folder.id + "\"/>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private String newId() {
        return Long.toString(++nextId);
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
