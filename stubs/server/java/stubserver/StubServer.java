package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's back-end server (not the real service): a small working replacement on
 * the JDK HttpsServer, bound to loopback, keeping its state in a data folder. Its certificate
 * (stubs/server/stubserver.p12, self-signed for 127.0.0.1) is what this host trusts for HTTPS once
 * the server has started, as a device trusts its server's certificate.
 */
public class StubServer {

    private final File mDataDir;
    private final Accounts mAccounts;
    private static final File KEY_STORE = new File("stubs/server/stubserver.p12");
    private static final char[] KEY_PASSWORD = "stubserver".toCharArray();

    private HttpsServer mHttp;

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
        mHttp = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.setHttpsConfigurator(new HttpsConfigurator(tls()) {
            @Override
            public void configure(com.sun.net.httpserver.HttpsParameters params) {
                javax.net.ssl.SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setProtocols(new String[] { "TLSv1.2" });
                params.setSSLParameters(ssl);
            }
        });
        registerHandlers();
        mHttp.start();
        return this;
    }

    /** The server's TLS context; this host's HTTPS clients trust its certificate from now on. */
    private static synchronized SSLContext tls() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(KEY_STORE)) {
                keys.load(in, KEY_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEY_PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("stub server certificate: " + e, e);
        }
    }

    private void registerHandlers() {
        mHttp.createContext("/api/", new ApiHandler(this));
        mHttp.createContext("/asr/score", new ScoringHandler());
        mHttp.createContext("/api/sync/", new SyncHandler(this));
        mHttp.createContext("/contents/", new ContentHandler(this));
        mHttp.createContext("/exp/", new ExpDbHandler(this));
        mHttp.createContext("/notice/", new FileHandler(this));
        mHttp.createContext("/update/", new FileHandler(this));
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
        return "https://127.0.0.1:" + getPort() + "/";
    }

    public File getDataDir() {
        return mDataDir;
    }

    public Accounts getAccounts() {
        return mAccounts;
    }

    /** The server's clock: this machine's, moved by the seconds in clock_offset.txt of the data folder if present. */
    public long now() {
        File f = new File(mDataDir, "clock_offset.txt");
        try {
            return System.currentTimeMillis() + (f.exists() ? 1000L * Long.parseLong(Files.readString(f.toPath()).trim()) : 0);
        } catch (IOException | NumberFormatException e) {
            return System.currentTimeMillis();
        }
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
