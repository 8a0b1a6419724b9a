package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server stand-in (not the real service): the database sync. Tables live as Tsv files
 * under sync/ of the data folder: the shared ones in sync/, each customer's in sync/<customer_no>/;
 * sync/sbm_sync_tables.tsv says which tables there are, shared (sync_kind 0) or per customer (1),
 * their date column and key. "@today" and "@now" in stored values read as the server's date.
 * POST /api/sync/upload {"customers":[no...],"tables":{table:[row...]}} stores the rows by key,
 * stamped with the server's time; POST /api/sync/download {"customer_no":n,"since":{table:date}}
 * answers {"result":0,"server_time":..,"tables":{table:[row...]}} with the rows whose date column is
 * later than since (all when since is absent or ""). A customer that accounts.txt does not hold is
 * answered {"result":1,"customer_no":n}.
 */
class SyncHandler implements HttpHandler {

    private final File mDir;
    private final File mAccounts;

    SyncHandler(StubServer server) {
        mDir = new File(server.getDataDir(), "sync");
        mAccounts = new File(server.getDataDir(), "accounts.txt");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            JSONObject req = new JSONObject(new String(StubServer.readBody(ex), StandardCharsets.UTF_8));
            JSONObject reply;
            synchronized (this) {
                reply = ex.getRequestURI().getPath().endsWith("/upload") ? upload(req) : download(req);
            }
            StubServer.sendJson(ex, reply.toString());
        } catch (Exception e) {
            StubServer.send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean isKnown(int customerNo) throws IOException {
        if (!mAccounts.exists()) return false;
        for (String line : Files.readAllLines(mAccounts.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (!line.startsWith("#") && f.length > 2 && f[2].trim().equals(String.valueOf(customerNo))) return true;
        }
        return false;
    }

    private static JSONObject unknown(int customerNo) throws Exception {
        return new JSONObject().put("result", 1).put("customer_no", customerNo);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private Map<String, Map<String, String>> syncTables() throws IOException {
        Map<String, Map<String, String>> tables = new LinkedHashMap<>();
        for (Map<String, String> row : Tsv.read(new File(mDir, "sbm_sync_tables.tsv"))) tables.put(row.get("table_name"), row);
        return tables;
    }

    private JSONObject upload(JSONObject req) throws Exception {
        JSONArray customers = req.getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            if (!isKnown(customers.getInt(i))) return unknown(customers.getInt(i));
        }
        JSONObject tables = req.getJSONObject("tables");
        for (Iterator<String> it = tables.keys(); it.hasNext();) {
            String table = it.next();
            JSONArray rows = tables.getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                if (!isKnown(rows.getJSONObject(i).getInt("customer_no"))) return unknown(rows.getJSONObject(i).getInt("customer_no"));
            }
        }
        Map<String, Map<String, String>> syncTables = syncTables();
        String stamp = now("yyyy-MM-dd HH:mm:ss");
        for (Iterator<String> it = tables.keys(); it.hasNext();) {
            String table = it.next();
            Map<String, String> def = syncTables.get(table);
            List<String> key = def == null || def.get("key_column") == null ? null : Arrays.asList(def.get("key_column").split(","));
            JSONArray rows = tables.getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject json = rows.getJSONObject(i);
                Map<String, String> row = new LinkedHashMap<>();
                for (Iterator<String> cols = json.keys(); cols.hasNext();) {
                    String column = cols.next();
                    if (!column.equals("crud")) row.put(column, json.isNull(column) ? null : json.get(column).toString());
                }
                if (row.containsKey("last_update_dt")) row.put("last_update_dt", stamp);
                File file = new File(mDir, json.getInt("customer_no") + "/" + table + ".tsv");
                List<Map<String, String>> stored = Tsv.read(file);
                stored.removeIf(old -> sameKey(old, row, key));
                stored.add(row);
                Tsv.write(file, stored);
            }
        }
        return new JSONObject().put("result", 0).put("server_time", stamp);
    }

    private static boolean sameKey(Map<String, String> a, Map<String, String> b, List<String> key) {
        for (String column : key == null ? b.keySet() : key) {
            if (key == null && column.equals("last_update_dt")) continue;
            if (!String.valueOf(a.get(column)).equals(String.valueOf(b.get(column)))) return false;
        }
        return true;
    }

    private static String daysAgo(String v) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("@today-(\\d+)").matcher(v);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(new Date(System.currentTimeMillis() - Long.parseLong(m.group(1)) * 86400000L)));
        }
        return m.appendTail(sb).toString();
    }

    private JSONObject download(JSONObject req) throws Exception {
        int customerNo = req.getInt("customer_no");
        if (!isKnown(customerNo)) return unknown(customerNo);
        JSONObject since = req.optJSONObject("since");
        String today = now("yyyy-MM-dd");
        String stamp = now("yyyy-MM-dd HH:mm:ss");
        JSONObject tables = new JSONObject();
        for (Map<String, String> def : syncTables().values()) {
            String table = def.get("table_name");
            File file = "1".equals(def.get("sync_kind")) ? new File(mDir, customerNo + "/" + table + ".tsv") : new File(mDir, table + ".tsv");
            String from = since == null ? "" : since.optString(table, "");
            String dateColumn = def.get("maxdt_column");
            JSONArray rows = new JSONArray();
            for (Map<String, String> row : Tsv.read(file)) {
                JSONObject json = new JSONObject();
                for (Map.Entry<String, String> e : row.entrySet()) {
                    String v = e.getValue() == null ? null : daysAgo(e.getValue()).replace("@today", today).replace("@now", stamp);
                    json.put(e.getKey(), v == null ? JSONObject.NULL : v);
                }
                String date = dateColumn == null ? null : json.optString(dateColumn, null);
                if (from.isEmpty() || date == null || date.compareTo(from) > 0) rows.put(json);
            }
            if (rows.length() > 0) tables.put(table, rows);
        }
        return new JSONObject().put("result", 0).put("server_time", stamp).put("tables", tables);
    }
}
