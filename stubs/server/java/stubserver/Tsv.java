package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: its table files, tab-separated with a header line of column names;
 * \N is null, and \t, \n, \\ escape a tab, a line break and a backslash inside a value.
 */
class Tsv {

    static List<Map<String, String>> read(File file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        if (!file.exists()) return rows;
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        if (lines.isEmpty()) return rows;
        String[] columns = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) continue;
            String[] f = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < f.length ? unescape(f[i]) : null);
            }
            rows.add(row);
        }
        return rows;
    }

    static void write(File file, List<Map<String, String>> rows) throws IOException {
        LinkedHashSet<String> columns = new LinkedHashSet<>();
        for (Map<String, String> row : rows) columns.addAll(row.keySet());
        StringBuilder sb = new StringBuilder(String.join("\t", columns)).append('\n');
        for (Map<String, String> row : rows) {
            List<String> f = new ArrayList<>();
            for (String column : columns) f.add(escape(row.get(column)));
            sb.append(String.join("\t", f)).append('\n');
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String v) {
        return v == null ? "\\N" : v.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
    }

    private static String unescape(String v) {
        if (v.equals("\\N")) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\' && i + 1 < v.length()) {
                char n = v.charAt(++i);
                sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
