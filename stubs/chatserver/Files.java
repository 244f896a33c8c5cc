/*
 * Stands in for the file side of the chat server (part of the stand-in ChatServer): the picture
 * upload the chat screens post to (TBitmapUploader) and the files the server holds, served back
 * over HTTP.
 *
 * UPLOAD_PATH (POST, multipart/form-data; the client streams it chunked, which the HTTP server
 *   decodes): the part with a filename is stored as /img/<n>_<filename> and the answer is
 *   {"code":0,"desc":"ok","path":"http://127.0.0.1:<port>/img/<n>_<filename>"}; a body without
 *   such a part answers {"code":1,"desc":"no file part"}.
 * put(dir, name, bytes): a file the server holds (one an agent sent), served as /<dir>/<name>.
 * Every stored file is served by GET on its path, as application/octet-stream.
 */
package chatserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Files implements HttpHandler {

    /** Path of the picture upload (TBitmapUploader's URL keeps its path). */
    public static final String UPLOAD_PATH = "/file/uploadImg.action";

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final ChatServer mServer;
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger mCount = new AtomicInteger(1);

    Files(ChatServer server) {
        mServer = server;
    }

    /** Stores a file under /dir/name and returns its URL on this server. */
    public String put(String dir, String name, byte[] data) {
        final String path = "/" + dir + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        mFiles.put(path, data);
        mServer.addRoute(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ChatServer.readBody(exchange);
                byte[] bytes = mFiles.get(path);
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        return "http://" + mServer.getHttpAddress() + path;
    }

    /** The stored file at this URL or path, or null. */
    public byte[] get(String urlOrPath) {
        int at = urlOrPath.indexOf("://");
        String path = at < 0 ? urlOrPath : urlOrPath.substring(urlOrPath.indexOf('/', at + 3));
        return mFiles.get(path);
    }

    /** The upload route. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = ChatServer.readBody(exchange);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        JsonObject answer = new JsonObject();
        String url = null;
        if (boundary.find()) {
            url = storePart(body, boundary.group(1));
        }
        if (url != null) {
            answer.addProperty("code", 0);
            answer.addProperty("desc", "ok");
            answer.addProperty("path", url);
        } else {
            answer.addProperty("code", 1);
            answer.addProperty("desc", "no file part");
        }
        ChatServer.respondJson(exchange, 200, answer.toString());
    }

    /** Stores the first part with a filename; its URL, or null. */
    private String storePart(byte[] body, String boundary) {
        // ISO-8859-1 maps every byte to one char, so string offsets are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                return null;
            }
            Matcher filename = FILENAME.matcher(text.substring(headersStart, headersEnd));
            if (filename.find() && !filename.group(1).isEmpty()) {
                byte[] data = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                return put("img", mCount.getAndIncrement() + "_" + filename.group(1), data);
            }
            start = next + 2;
        }
        return null;
    }
}
