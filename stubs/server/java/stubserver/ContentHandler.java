package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Part of the server stand-in (not the real CDN): GET /contents/<path> serves contents/<path> of
 * the data folder. A ".yda.txt" address serves the ".yda" file. contents/alias.txt lets several
 * addresses share one file ("path<TAB>file", both under contents/). Anything else is 404.
 */
class ContentHandler implements HttpHandler {

    private final File mDir;

    ContentHandler(StubServer server) {
        mDir = new File(server.getDataDir(), "contents");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/contents/".length());
        if (path.endsWith(".yda.txt")) path = path.substring(0, path.length() - 4);
        File file = new File(mDir, path);
        if (!file.isFile()) file = alias(path);
        if (path.contains("..") || file == null || !file.isFile()) {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private File alias(String path) throws IOException {
        File aliases = new File(mDir, "alias.txt");
        if (!aliases.exists()) return null;
        for (String line : Files.readAllLines(aliases.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 2 && f[0].equals(path)) return new File(mDir, f[1]);
        }
        return null;
    }
}
