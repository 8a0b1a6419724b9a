package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Part of the server stand-in: GET /notice/<page> and /update/<file> serve that file of the data
 * folder (the notice pages, the update file) while it is there; otherwise 404.
 */
class FileHandler implements HttpHandler {

    private final File mDir;

    FileHandler(StubServer server) {
        mDir = server.getDataDir();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        File file = new File(mDir, path);
        if (path.contains("..") || !file.isFile()) {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        StubServer.send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }
}
