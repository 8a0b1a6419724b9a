package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Part of the server stand-in (not the real service): the recording upload.
 * POST /record/upload?customer_no=N&file=NAME with the file's bytes as the body stores it as
 * uploads/N/NAME in the data folder and answers {"result":0,"size":bytes}. A customer that
 * accounts.txt does not hold, a name with a path in it or an empty body is refused with 400.
 */
class RecordUploadHandler implements HttpHandler {

    private final StubServer mServer;

    RecordUploadHandler(StubServer server) {
        mServer = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.readParams(ex);
        byte[] body = StubServer.readBody(ex);
        String customer = params.getOrDefault("customer_no", "");
        String name = params.getOrDefault("file", "");
        if (!"POST".equals(ex.getRequestMethod()) || !customer.matches("\\d+") || mServer.getAccounts().findByNo(Integer.parseInt(customer)) == null
                || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || body.length == 0) {
            StubServer.send(ex, 400, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File dir = new File(mServer.getDataDir(), "uploads/" + customer);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), body);
        StubServer.sendJson(ex, "{\"result\":0,\"size\":" + body.length + "}");
    }
}
