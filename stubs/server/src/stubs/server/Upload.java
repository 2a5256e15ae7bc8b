// Stand-in for the Qiniu upload service (the form upload that qiniu-android-sdk's UploadManager
// posts) and for the image server that serves the stored files; not the real service.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

class Upload implements HttpHandler {
    static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** An upload token in Qiniu's shape (accessKey:sign:base64url(put policy)), which the SDK parses. */
    String issueToken() {
        String policy = "{\"scope\":\"stub\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String token = "stub:" + UUID.randomUUID() + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(policy.getBytes(UTF_8));
        tokens.add(token);
        return token;
    }

    /** Stores the file under key, or under its hash when key is null; returns the hash (sha1 hex). */
    String put(byte[] data, String key) throws Exception {
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) hash.append(String.format("%02x", b));
        files.put(key == null ? hash.toString() : key, data);
        return hash.toString();
    }

    boolean has(String key) {
        return files.containsKey(key);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject res = new JsonObject();
        int status = 200;
        byte[] out = null;
        String type = "application/json";
        try {
            if (ex.getRequestMethod().equals("GET")) {
                out = files.get(ex.getRequestURI().getPath().substring(1));
                if (out == null) throw new IllegalStateException("no such file");
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(out));
                if (type == null) type = "application/octet-stream";
            } else {
                Map<String, String> f = multipart(ex);
                // Only tokens handed out by issueToken in this process are accepted, and the
                // policy deadline is never checked. Qiniu verifies the token's signature and also
                // rejects tokens whose deadline has passed.
                if (!tokens.contains(String.valueOf(f.get("token")))) {
                    status = 401;
                    throw new IllegalStateException("invalid token");
                }
                if (f.get("file") == null) throw new IllegalStateException("file is empty");
                byte[] data = f.get("file").getBytes(ISO_8859_1);
                CRC32 crc = new CRC32();
                crc.update(data);
                if (f.get("crc32") != null && Long.parseLong(f.get("crc32")) != crc.getValue()) throw new IllegalStateException("crc32 mismatch");
                String key = f.get("key") == null ? null : new String(f.get("key").getBytes(ISO_8859_1), UTF_8);
                String hash = put(data, key);
                res.addProperty("hash", hash);
                res.addProperty("key", key == null ? hash : key);
            }
        } catch (Exception e) {
            if (status == 200) status = ex.getRequestMethod().equals("GET") ? 404 : 400;
            res.addProperty("error", e.getMessage());
            out = null;
            type = "application/json";
        }
        if (out == null) out = res.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** The fields of a multipart/form-data body, values as ISO-8859-1 text (bytes kept one to one). */
    static Map<String, String> multipart(HttpExchange ex) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        Map<String, String> f = new HashMap<>();
        for (String part : new String(ex.getRequestBody().readAllBytes(), ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            String v = part.substring(h + 4);
            f.put(m.group(1), v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v);
        }
        return f;
    }
}
