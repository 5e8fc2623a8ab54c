package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One call: its path and its fields, merged from the query string and the body
 * (application/x-www-form-urlencoded, or multipart/form-data whose file parts go to files).
 */
class Req {
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /** Thrown by user() for an unknown token; the frame answers result_code 9. */
    static class NoSession extends RuntimeException {
    }

    final String path;
    final Store st;
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();

    Req(HttpExchange ex, Store st) throws IOException {
        this.st = st;
        path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.ISO_8859_1));
        }
    }

    /** The dispatch key: the path, plus "?atype=N" on the invoke.do paths. */
    String route() {
        return path.endsWith("/invoke.do") ? path + "?atype=" + str("atype") : path;
    }

    /** A field's value; null when absent or the text "null" (what the app sends for a Java null). */
    String str(String key) {
        String v = fields.get(key);
        return "null".equals(v) ? null : v;
    }

    int num(String key, int def) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The user whose session token (ucode) is in field "uid". */
    Store.User user() {
        return user("uid");
    }

    Store.User user(String key) {
        Store.User u = st.sessions.get(str(key));
        if (u == null) throw new NoSession();
        return u;
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) fields.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Parts split on the boundary; each byte kept as one ISO-8859-1 char, so file bytes survive. */
    private void multipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0 && !all.startsWith("--", pos + delim.length())) {
            int head = all.indexOf("\r\n\r\n", pos);
            int next = all.indexOf("\r\n" + delim, head + 4);
            if (head < 0 || next < 0) break;
            String headers = all.substring(pos, head);
            byte[] content = all.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
            if (name.find()) {
                if (file.find()) files.put(name.group(1), content);
                else fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }
}
