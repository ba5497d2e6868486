/*
 * Stand-in for the dictionary API (store.apicultur.com /api/dicc/1.0.0/...): a small working replacement.
 * Looks words up in Debian's dict-freedict-spa-eng (dictd index and gzip-compressed .dict.dz).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Answers a word lookup with the definitions of every dictionary entry whose headword matches it,
 * ignoring case and accent marks. The first request loads the whole decompressed dictionary text
 * and builds the index in memory. Each request then slices that text by each entry's decoded
 * offset and length, and sends back the headword and definitions as JSON.
 */
class DictionaryServer implements HttpHandler {

    private static final String DICTIONARY = "/usr/share/dictd/freedict-spa-eng";
    /**
     * The position of each character is its digit value, so A is 0 and / is 63.
     */
    private static final String DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /** Headwords without accent marks, to their entries: headword, offset, length. */
    private Map<String, List<String[]>> index;
    private byte[] text;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The lookup runs before the path check, so any request, even one answered 404, first
        // loads the dictionary.
        List<String[]> entries = index().get(GameServer.norm(path.substring(path.lastIndexOf('/') + 1)));
        if (!path.contains("/definiciones/") || entries == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        List<String> definitions = new ArrayList<>();
        for (String[] entry : entries) {
            String[] lines = new String(text, decode(entry[1]), decode(entry[2]), StandardCharsets.UTF_8).split("\n");
            // The first line of an entry repeats its headword, so definitions start at the second;
            // leading numbering such as "2. " is cut off.
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isBlank()) {
                    definitions.add(lines[i].replaceFirst("^\\s*\\d+\\.\\s*", "").trim());
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        // The headword as written in the first matching entry, with its accents kept.
        answer.put("lema", entries.get(0)[0]);
        answer.put("definiciones", definitions);
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", new ObjectMapper().writeValueAsBytes(answer));
    }

    /**
     * Synchronized, so concurrent first requests load the files once; text and index then stay for
     * the life of the process.
     */
    private synchronized Map<String, List<String[]>> index() throws IOException {
        if (index == null) {
            try (InputStream in = new GZIPInputStream(new FileInputStream(DICTIONARY + ".dict.dz"))) {
                text = in.readAllBytes();
            }
            index = new HashMap<>();
            for (String line : Files.readAllLines(Paths.get(DICTIONARY + ".index"), StandardCharsets.UTF_8)) {
                String[] entry = line.split("\t");
                // Lines without exactly three tab-separated fields are skipped, as are the
                // 00database entries.
                if (entry.length == 3 && !entry[0].startsWith("00database")) {
                    index.computeIfAbsent(GameServer.norm(entry[0]), word -> new ArrayList<>()).add(entry);
                }
            }
        }
        return index;
    }

    /** A number in dictd's base 64 digits. */
    private static int decode(String digits) {
        // For example, "BA" gives 1 × 64 + 0 = 64.
        int value = 0;
        for (char digit : digits.toCharArray()) {
            value = value * 64 + DIGITS.indexOf(digit);
        }
        return value;
    }
}
