// Stand-in for the app's backend server (not the real one): HTTP plumbing on 127.0.0.1, the
// {"status":{errCode,message},"data":...} envelope, the wili-access-token header, paging, and the
// raw routes /s3/ (upload store), /files/ (theme skins), /img/ (generated PNGs) and /web/ (a plain
// page for the links the app opens in a browser or shares).
package com.lorvitix.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {
    static final String TOKEN_HEADER = "wili-access-token";
    static final Gson GSON = new Gson();

    interface Handler {
        Object handle(Req r);
    }

    /** A business error: HTTP 200 with this errCode and a message the user reads. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static ApiError err(int code, String message) {
        return new ApiError(code, message);
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixed = new HashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> objectTypes = new ConcurrentHashMap<>();
    final State state;

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new State(baseUrl());
        AccountApi.register(this);
        PointsApi.register(this);
        NewsApi.register(this);
        PhotoApi.register(this);
        StoreApi.register(this);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last email code sent to this address for this purpose (what the user reads on stdout). */
    public String emailCode(String email, int purpose) {
        synchronized (state) {
            return state.codes.get(email.trim().toLowerCase() + "|" + purpose);
        }
    }

    /** The ids of the comments and replies reported so far, in order (what a moderator reads). */
    public List<String> reportedCommentIds() {
        synchronized (state) {
            List<String> ids = new ArrayList<>();
            for (JsonObject r : state.reports) if (r.has("commentId")) ids.add(r.get("commentId").getAsString());
            return ids;
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub-server] listening at " + s.baseUrl());
    }

    void on(String path, Handler h) {
        exact.put(path, h);
    }

    /** A path template such as "api/shop/get/%s": the rest of the path is passed as {@link Req#arg}. */
    void onPrefix(String prefix, Handler h) {
        prefixed.put(prefix, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status;
        try {
            if (path.startsWith("/api/")) status = api(ex, path.substring(1));
            else if (path.startsWith("/s3/")) status = s3(ex, path);
            else if (path.startsWith("/files/")) status = bytes(ex, state.files.get(path.substring(7)), "application/octet-stream");
            else if (path.startsWith("/img/") && path.endsWith(".png")) status = bytes(ex, png(path), "image/png");
            else if (path.startsWith("/web/")) status = bytes(ex, ("<html><body><h1>" + path.substring(5).replace("<", "&lt;") + "</h1></body></html>").getBytes(StandardCharsets.UTF_8), "text/html");
            else status = bytes(ex, null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = send(ex, 500, "text/plain", "Server error".getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " " + status);
    }

    private int api(HttpExchange ex, String path) throws IOException {
        Handler h = exact.get(path);
        String arg = null;
        if (h == null) {
            String best = null;
            for (String p : prefixed.keySet()) {
                if (path.startsWith(p) && path.length() > p.length() && (best == null || p.length() > best.length())) best = p;
            }
            if (best != null) {
                h = prefixed.get(best);
                arg = path.substring(best.length());
            }
        }
        int code = 200;
        String message = "success";
        JsonElement data = JsonNull.INSTANCE;
        String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
        String outToken = null;
        if (h == null) {
            code = 404;
            message = "Unknown endpoint: " + path;
        } else {
            try {
                Req r = new Req(state, ex, arg);
                synchronized (state) {
                    Object out = h.handle(r);
                    if (out != null) data = out instanceof JsonElement ? (JsonElement) out : GSON.toJsonTree(out);
                    if (out instanceof String) message = (String) out;
                    if (r.newToken != null) token = r.newToken;
                }
            } catch (ApiError e) {
                code = e.code;
                message = e.getMessage();
            } catch (NumberFormatException e) {
                code = 400;
                message = "A value in the request has the wrong format.";
            }
            synchronized (state) {
                if (token != null && state.sessions.containsKey(token)) outToken = token;
            }
        }
        JsonObject status = new JsonObject();
        status.addProperty("errCode", code);
        status.addProperty("message", message);
        JsonObject env = new JsonObject();
        env.add("status", status);
        env.add("data", data);
        if (outToken != null) ex.getResponseHeaders().set(TOKEN_HEADER, outToken);
        send(ex, h == null ? 404 : 200, "application/json; charset=UTF-8", env.toString().getBytes(StandardCharsets.UTF_8));
        return h == null ? 404 : 200;
    }

    /** A tiny object store for the app's S3 uploads: PUT keeps the bytes, GET/HEAD returns them. */
    private int s3(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        // Only the body and Content-Type are kept. The Authorization header and the
        // x-amz-content-sha256 hash are never checked, so any PUT is stored. Amazon S3 instead
        // rejects a PUT whose SigV4 signature or declared payload hash does not match.
        if (method.equals("PUT")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
            if ((sha != null && sha.startsWith("STREAMING")) || (enc != null && enc.contains("aws-chunked"))) body = unchunk(body);
            objects.put(path, body);
            // Of the request headers, only Content-Type is kept and replayed on reads, defaulting
            // to application/octet-stream. S3 also stores x-amz-meta-* user metadata and returns
            // it on GET and HEAD.
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            objectTypes.put(path, type == null ? "application/octet-stream" : type);
            try {
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02x", b));
                ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return send(ex, 200, null, new byte[0]);
        }
        // Every method other than PUT, DELETE and POST included, is answered as a read of the key.
        // A missing key gets a plain-text 404. S3 instead removes the object on DELETE and answers
        // a missing key with an XML NoSuchKey error.
        return bytes(ex, objects.get(path), objectTypes.get(path));
    }

    /** Undoes the AWS SigV4 streaming encoding: "hex-size;chunk-signature=...\r\n" data "\r\n" ... */
    private static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String head = new String(in, i, eol - i, StandardCharsets.US_ASCII);
            // Only the hex size before ';' is used; the chunk-signature after it is discarded
            // unread. S3 checks each chunk's signature against the one before it and fails the
            // upload on a mismatch.
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private int bytes(HttpExchange ex, byte[] body, String type) throws IOException {
        if (body == null) return send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        return send(ex, 200, type, body);
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
        ex.close();
        return status;
    }

    /** A 24x24 PNG of one colour taken from the name, so each picture looks different. */
    static byte[] png(String name) {
        int w = 24, h = 24, c = name.hashCode();
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, k = 0; y < h; y++) {
            raw[k++] = 0;
            for (int x = 0; x < w; x++) {
                raw[k++] = (byte) (0x40 | (c >> 16 & 0x7f));
                raw[k++] = (byte) (0x40 | (c >> 8 & 0x7f));
                raw[k++] = (byte) (0x40 | (c & 0x7f));
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = d.deflate(buf);
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One API request: query parameters merged with the JSON body members, and the caller's token. */
    static final class Req {
        final State st;
        final String token;
        final String arg;
        String newToken;
        private final Map<String, JsonElement> params = new LinkedHashMap<>();

        Req(State st, HttpExchange ex, String arg) throws IOException {
            this.st = st;
            this.arg = arg == null ? null : URLDecoder.decode(arg, StandardCharsets.UTF_8);
            this.token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(k, new com.google.gson.JsonPrimitive(v));
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!body.isEmpty()) {
                try {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) params.put(e.getKey(), e.getValue());
                } catch (RuntimeException e) {
                    throw err(400, "The request body is not a JSON object.");
                }
            }
        }

        /** The value as text; null when absent, JSON null, or the text "null". */
        String str(String name) {
            JsonElement e = params.get(name);
            if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
            String s = e.getAsString();
            return s.equals("null") ? null : s;
        }

        String need(String name, String label) {
            String s = str(name);
            if (s == null || s.trim().isEmpty()) throw err(400, label + " is required.");
            return s.trim();
        }

        int num(String name, int def) {
            String s = str(name);
            try {
                return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                throw err(400, name + " must be a number.");
            }
        }

        boolean bool(String name) {
            return "true".equalsIgnoreCase(str(name));
        }

        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            JsonElement e = params.get(name);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
            return out;
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        /** The logged-in user; errCode 506 when the token is missing or unknown. */
        JsonObject user() {
            JsonObject u = userOrNull();
            if (u == null) throw err(506, "Please log in first.");
            return u;
        }

        JsonObject userOrNull() {
            return token == null ? null : st.userById(st.sessions.get(token));
        }

        String uid() {
            JsonObject u = userOrNull();
            return u == null ? "" : State.s(u, "id");
        }

        /** {page, totalPageNo, total, array} for the slice the request's page/count ask for. */
        JsonObject page(List<? extends JsonElement> items) {
            int page = Math.max(1, num("page", 1));
            int count = Math.max(1, num("count", 10));
            JsonArray array = new JsonArray();
            for (int i = (page - 1) * count; i < Math.min(items.size(), page * count); i++) array.add(items.get(i));
            JsonObject p = new JsonObject();
            p.addProperty("page", page);
            p.addProperty("totalPageNo", (items.size() + count - 1) / count);
            p.addProperty("total", items.size());
            p.add("array", array);
            return p;
        }
    }
}
