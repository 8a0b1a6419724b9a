package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's back-end server (not the real service): a small working replacement on
 * the JDK HttpServer, bound to loopback, keeping its state in a data folder.
 */
public class StubServer {

    private final File mDataDir;
    private final Accounts mAccounts;
    private HttpServer mHttp;

    public StubServer(File dataDir) {
        mDataDir = dataDir;
        mDataDir.mkdirs();
        mAccounts = new Accounts(new File(dataDir, "accounts.txt"));
    }

    /** Copies the seed files (e.g. stubs/server/seed) into the data folder, keeping files already there. */
    public StubServer seed(File seedDir) throws IOException {
        copyMissing(seedDir, mDataDir);
        return this;
    }

    private static void copyMissing(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) throw new IOException("no seed folder " + from);
        to.mkdirs();
        for (File f : files) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) copyMissing(f, target);
            else if (!target.exists()) Files.copy(f.toPath(), target.toPath());
        }
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public StubServer start(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        registerHandlers();
        mHttp.start();
        return this;
    }

    private void registerHandlers() {
        mHttp.createContext("/api/", new ApiHandler(this));
        mHttp.createContext("/asr/score", new ScoringHandler());
        mHttp.createContext("/api/sync/", new SyncHandler(this));
        mHttp.createContext("/contents/", new ContentHandler(this));
        mHttp.createContext("/exp/", new ExpDbHandler(this));
        mHttp.createContext("/record/upload", new RecordUploadHandler(this));
    }

    public void stop() {
        if (mHttp != null) mHttp.stop(0);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** Base address ending with "/", the value of the app's ServerUrl preference. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public File getDataDir() {
        return mDataDir;
    }

    public Accounts getAccounts() {
        return mAccounts;
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Query string and url-encoded form body, merged. */
    static Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readBody(ex), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
