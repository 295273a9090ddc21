package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as an area sees it: method, host, path, and the query's and the url-encoded form
 * body's parameters (decoded).
 */
public final class Request {
    private final String method;
    private final String host;
    private final String path;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final String remoteAddress;

    Request(HttpExchange exchange) throws IOException {
        this.method = exchange.getRequestMethod().toUpperCase();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        if (hostHeader == null) {
            hostHeader = exchange.getLocalAddress().getHostString();
        }
        int colon = hostHeader.lastIndexOf(':');
        this.host = (colon > 0 && hostHeader.indexOf(']') < colon ? hostHeader.substring(0, colon) : hostHeader)
                .toLowerCase();
        this.path = exchange.getRequestURI().getRawPath();
        this.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        this.query = decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        this.form = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")
                ? decode(new String(body, StandardCharsets.ISO_8859_1), charset(type))
                : Collections.<String, String>emptyMap();
    }

    public String method() {
        return method;
    }

    public String host() {
        return host;
    }

    public String path() {
        return path;
    }

    /** The caller's address. */
    public String remoteAddress() {
        return remoteAddress;
    }

    /** A form parameter, else a query parameter of that name, else null. */
    public String param(String name) {
        String value = form.get(name);
        return value != null ? value : query.get(name);
    }

    /** Query and form parameters together; form values win. */
    public Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<String, String>(query);
        all.putAll(form);
        return all;
    }

    /** The charset a content type names, else UTF-8. */
    private static String charset(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("charset=")) {
                return part.substring(8).replace("\"", "").trim();
            }
        }
        return "UTF-8";
    }

    /** Decodes "a=1&b=x%20y" in the charset given; the first value of a repeated name wins. */
    static Map<String, String> decode(String raw, String charset) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                name = URLDecoder.decode(name, charset);
                value = URLDecoder.decode(value, charset);
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // kept raw: a malformed escape is the client's text as sent
            }
            if (!map.containsKey(name)) {
                map.put(name, value);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
