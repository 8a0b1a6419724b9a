package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Part of the server stand-in (not the real service): the trial database. GET /exp/version.json
 * answers {"exp_db_version": exp/version.txt}; GET /exp/study_exp.db serves the SQLite database
 * built (with sqlite-jdbc) from the SQL script exp/study_exp.sql, again whenever the script or the
 * version is newer than the built file.
 */
class ExpDbHandler implements HttpHandler {

    private final File mDir;

    ExpDbHandler(StubServer server) {
        mDir = new File(server.getDataDir(), "exp");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File version = new File(mDir, "version.txt");
        if (path.endsWith("/version.json") && version.exists()) {
            String v = new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8).trim();
            StubServer.sendJson(ex, "{\"exp_db_version\":\"" + v + "\"}");
        } else if (path.endsWith("/study_exp.db") && new File(mDir, "study_exp.sql").exists()) {
            StubServer.send(ex, 200, "application/octet-stream", Files.readAllBytes(build(version).toPath()));
        } else {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized File build(File version) throws IOException {
        File sql = new File(mDir, "study_exp.sql");
        File db = new File(mDir, "study_exp.db");
        if (db.exists() && db.lastModified() >= sql.lastModified() && db.lastModified() >= version.lastModified()) return db;
        db.delete();
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db.getPath()); Statement st = conn.createStatement()) {
            for (String statement : new String(Files.readAllBytes(sql.toPath()), StandardCharsets.UTF_8).split(";\\s*\n")) {
                if (!statement.isBlank()) st.execute(statement);
            }
        } catch (Exception e) {
            db.delete();
            throw new IOException("trial database: " + e);
        }
        return db;
    }
}
