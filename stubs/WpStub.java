// A stand-in for the WordPress.com REST API v1.1 (sites, posts, site icons) for local runs and tests; JDK only.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Serves, from files read anew on every request:
 * <pre>
 *   GET /rest/v1.1/sites/{host|ID}           site.json of that site
 *   GET /rest/v1.1/sites/{host|ID}/posts/    its posts/*.json, filtered, sorted, paged
 *   GET /stub-icons/{ID}.png                 the site's icon (icon.png, or a square in iconColor)
 * </pre>
 * Data layout: {dataDir}/sites/{host}/site.json and {dataDir}/sites/{host}/posts/*.json.
 * Run: {@code java stubs/WpStub.java [port] [dataDir]} (defaults 8089, stubs/data).
 */
public final class WpStub {

    public static final int DEFAULT_PORT = 8089;
    /** The address the app uses; icon URLs are written under it so the app's rewrite sends them here. */
    public static final String API_BASE = "https://public-api.wordpress.com";

    private WpStub() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dataDir = args.length > 1 ? Path.of(args[1])
                : Files.isDirectory(Path.of("stubs", "data")) ? Path.of("stubs", "data") : Path.of("data");
        HttpServer server = start(port, dataDir);
        System.out.println("WordPress.com API stand-in on http://localhost:" + server.getAddress().getPort()
                + " serving " + dataDir.toAbsolutePath() + " (run the app with -Dquickinfo.api=http://localhost:"
                + server.getAddress().getPort() + ")");
    }

    /** Starts the stub on the loopback address; port 0 picks a free port (see getAddress().getPort()). */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, dataDir));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wp-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    // ---- requests ---------------------------------------------------------------------------

    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String error;

        ApiError(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    static void handle(HttpExchange ex, Path dataDir) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                throw new ApiError(405, "method_not_allowed", "Only GET is served by the stub");
            }
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
            if (parts.length >= 2 && parts[0].equals("stub-icons")) {
                sendIcon(ex, dataDir, URLDecoder.decode(parts[1], StandardCharsets.UTF_8).replaceAll("\\.png$", ""));
                return;
            }
            if (parts.length >= 4 && parts[0].equals("rest") && parts[1].equals("v1.1") && parts[2].equals("sites")) {
                Path siteDir = findSite(dataDir, URLDecoder.decode(parts[3], StandardCharsets.UTF_8));
                Map<String, Object> site = readSite(siteDir);
                if (parts.length == 4) {
                    send(ex, 200, toJson(pick(siteJson(site), query.get("fields"))));
                    return;
                }
                if (parts.length == 5 && parts[4].equals("posts")) {
                    send(ex, 200, toJson(postsJson(siteDir, site, query)));
                    return;
                }
            }
            throw new ApiError(404, "unknown_endpoint", "The stub has no endpoint " + path);
        } catch (ApiError e) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("error", e.error);
            body.put("message", e.getMessage());
            send(ex, e.status, toJson(body));
        } catch (RuntimeException | IOException e) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("error", "stub_failure");
            body.put("message", String.valueOf(e.getMessage()));
            send(ex, 500, toJson(body));
        } finally {
            ex.close();
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        sendBytes(ex, status, body);
    }

    static void sendBytes(HttpExchange ex, int status, byte[] body) throws IOException {
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- sites ------------------------------------------------------------------------------

    /** A site is named by its folder (the host), the host of its URL, or its numeric ID. */
    static Path findSite(Path dataDir, String name) throws ApiError, IOException {
        Path sites = dataDir.resolve("sites");
        if (Files.isDirectory(sites)) {
            List<Path> dirs;
            try (Stream<Path> list = Files.list(sites)) {
                dirs = list.filter(d -> Files.isRegularFile(d.resolve("site.json"))).sorted().toList();
            }
            for (Path dir : dirs) {
                if (dir.getFileName().toString().equalsIgnoreCase(name)) {
                    return dir;
                }
            }
            for (Path dir : dirs) {
                Map<String, Object> site = readSite(dir);
                String url = String.valueOf(site.get("URL"));
                String host = url.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("/.*$", "");
                if (name.equals(String.valueOf(site.get("ID"))) || name.equalsIgnoreCase(host)) {
                    return dir;
                }
            }
        }
        throw new ApiError(404, "unknown_blog", "Unknown blog");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> readSite(Path siteDir) throws IOException {
        Object site = readJson(siteDir.resolve("site.json"));
        if (!(site instanceof Map) || !(((Map<String, Object>) site).get("ID") instanceof Number)) {
            throw new IOException(siteDir.resolve("site.json") + ": an object with a numeric ID is needed");
        }
        return (Map<String, Object>) site;
    }

    static Object readJson(Path file) throws IOException {
        try {
            return new Json(Files.readString(file, StandardCharsets.UTF_8)).parseDocument();
        } catch (IllegalArgumentException e) {
            throw new IOException(file + ": " + e.getMessage());
        }
    }

    /** The site as the API answers: the file's keys, with icon pointing at this stub when iconColor is given. */
    static Map<String, Object> siteJson(Map<String, Object> file) {
        Map<String, Object> site = new LinkedHashMap<>(file);
        Object color = site.remove("iconColor");
        if (color != null && !site.containsKey("icon")) {
            String img = API_BASE + "/stub-icons/" + site.get("ID") + ".png?c="
                    + String.valueOf(color).replace("#", "").toLowerCase(Locale.ROOT);
            Map<String, Object> icon = new LinkedHashMap<>();
            icon.put("img", img);
            icon.put("ico", img + "&w=16");
            site.put("icon", icon);
        }
        return site;
    }

    /** Keeps only the comma-separated keys of fields (all keys when fields is absent or empty). */
    static Map<String, Object> pick(Map<String, Object> object, String fields) {
        if (fields == null || fields.isBlank()) {
            return object;
        }
        Map<String, Object> picked = new LinkedHashMap<>();
        for (String field : fields.split(",")) {
            String key = field.trim();
            if (object.containsKey(key)) {
                picked.put(key, object.get(key));
            }
        }
        return picked;
    }

    static void sendIcon(HttpExchange ex, Path dataDir, String siteName) throws ApiError, IOException {
        Path siteDir = findSite(dataDir, siteName);
        Path file = siteDir.resolve("icon.png");
        byte[] png;
        if (Files.isRegularFile(file)) {
            png = Files.readAllBytes(file);
        } else {
            Object color = readSite(siteDir).get("iconColor");
            if (color == null) {
                throw new ApiError(404, "not_found", "No icon for " + siteName);
            }
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(String.valueOf(color)).getRGB();
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        sendBytes(ex, 200, png);
    }

    // ---- posts ------------------------------------------------------------------------------

    static final DateTimeFormatter WP_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    @SuppressWarnings("unchecked")
    static Map<String, Object> postsJson(Path siteDir, Map<String, Object> site, Map<String, String> query)
            throws ApiError, IOException {
        String type = query.getOrDefault("type", "post");
        String orderBy = query.getOrDefault("order_by", "date");
        if (!orderBy.equals("date") && !orderBy.equals("modified") && !orderBy.equals("ID")
                && !orderBy.equals("title")) {
            throw new ApiError(400, "invalid_input", "Invalid order_by: " + orderBy);
        }
        boolean ascending = query.getOrDefault("order", "DESC").equalsIgnoreCase("ASC");
        int number = intParam(query, "number", 20, 1, 100);
        int page = intParam(query, "page", 1, 1, Integer.MAX_VALUE);
        int offset = query.containsKey("offset") ? intParam(query, "offset", 0, 0, Integer.MAX_VALUE)
                : (page - 1) * number;
        Instant modifiedBefore = dateParam(query, "modified_before");
        Instant modifiedAfter = dateParam(query, "modified_after");
        Instant before = dateParam(query, "before");
        Instant after = dateParam(query, "after");

        List<Map<String, Object>> posts = new ArrayList<>();
        Path postsDir = siteDir.resolve("posts");
        if (Files.isDirectory(postsDir)) {
            List<Path> files;
            try (Stream<Path> list = Files.list(postsDir)) {
                files = list.filter(f -> f.getFileName().toString().endsWith(".json")).sorted().toList();
            }
            for (Path file : files) {
                Object read = readJson(file);
                if (!(read instanceof Map) || !(((Map<String, Object>) read).get("ID") instanceof Number)) {
                    throw new IOException(file + ": an object with a numeric ID is needed");
                }
                Map<String, Object> post = new LinkedHashMap<>((Map<String, Object>) read);
                post.putIfAbsent("site_ID", site.get("ID"));
                post.putIfAbsent("type", "post");
                post.putIfAbsent("status", "publish");
                post.putIfAbsent("modified", post.get("date"));
                post.putIfAbsent("URL", site.get("URL") + "/?p=" + post.get("ID"));
                for (String key : new String[]{"date", "modified"}) {
                    if (post.get(key) == null) {
                        throw new IOException(file + ": \"" + key + "\" is needed");
                    }
                    post.put(key, WP_DATE.format(parseDate(String.valueOf(post.get(key)), file + " " + key)
                            .atOffset(ZoneOffset.UTC)));
                }
                if (!type.equals("any") && !type.equals(post.get("type"))) {
                    continue;
                }
                if (!"publish".equals(post.get("status"))) {
                    continue;
                }
                Instant modified = Instant.from(WP_DATE.parse((String) post.get("modified")));
                Instant date = Instant.from(WP_DATE.parse((String) post.get("date")));
                if ((modifiedBefore != null && !modified.isBefore(modifiedBefore))
                        || (modifiedAfter != null && !modified.isAfter(modifiedAfter))
                        || (before != null && !date.isBefore(before))
                        || (after != null && !date.isAfter(after))) {
                    continue;
                }
                posts.add(post);
            }
        }
        Comparator<Map<String, Object>> order;
        if (orderBy.equals("ID")) {
            order = Comparator.comparingLong(p -> ((Number) p.get("ID")).longValue());
        } else if (orderBy.equals("title")) {
            order = Comparator.comparing(p -> String.valueOf(p.get("title")).toLowerCase(Locale.ROOT));
        } else {
            order = Comparator.comparing(p -> Instant.from(WP_DATE.parse((String) p.get(orderBy))));
        }
        order = order.thenComparingLong(p -> ((Number) p.get("ID")).longValue());
        posts.sort(ascending ? order : order.reversed());

        List<Object> pageOfPosts = new ArrayList<>();
        for (int i = offset; i < posts.size() && i < (long) offset + number; i++) {
            pageOfPosts.add(pick(posts.get(i), query.get("fields")));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("found", posts.size());
        answer.put("posts", pageOfPosts);
        return answer;
    }

    static int intParam(Map<String, String> query, String name, int fallback, int min, int max) throws ApiError {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            int n = Integer.parseInt(value.trim());
            if (n >= min && n <= max) {
                return n;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ApiError(400, "invalid_input", "Invalid " + name + ": " + value);
    }

    /** An absent or empty date parameter is no filter; a '+' decoded to a space is put back. */
    static Instant dateParam(Map<String, String> query, String name) throws ApiError {
        String value = query.get(name);
        if (value == null || value.isBlank() || value.equals("null")) {
            return null;
        }
        try {
            return parseDate(value.trim().replace(' ', '+'), name);
        } catch (IOException e) {
            throw new ApiError(400, "invalid_input", e.getMessage());
        }
    }

    /** ISO 8601 with offset, or without one (read as UTC; "2024-04-01 12:00:00" too), or a bare date. */
    static Instant parseDate(String text, String what) throws IOException {
        String t = text.length() > 10 && (text.charAt(10) == '+' || text.charAt(10) == ' ') ? text.substring(0, 10) + 'T' + text.substring(11) : text;
        try {
            return OffsetDateTime.parse(t).toInstant();
        } catch (DateTimeParseException e) {
            try {
                return OffsetDateTime.parse(t, WP_DATE).toInstant();
            } catch (DateTimeParseException e2) {
                try {
                    return LocalDateTime.parse(t).toInstant(ZoneOffset.UTC);
                } catch (DateTimeParseException e3) {
                    try {
                        return LocalDate.parse(t).atStartOfDay().toInstant(ZoneOffset.UTC);
                    } catch (DateTimeParseException e4) {
                        throw new IOException("Invalid date in " + what + ": " + text);
                    }
                }
            }
        }
    }

    // ---- JSON -------------------------------------------------------------------------------

    /** A small JSON reader: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object parseDocument() {
            Object value = parseValue();
            skipSpace();
            if (i != s.length()) {
                throw fail("trailing text");
            }
            return value;
        }

        private IllegalArgumentException fail(String what) {
            return new IllegalArgumentException("JSON " + what + " at offset " + i);
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object parseValue() {
            skipSpace();
            if (i >= s.length()) {
                throw fail("ends early");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skipSpace();
                if (i < s.length() && s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    skipSpace();
                    if (i >= s.length() || s.charAt(i) != '"') {
                        throw fail("expects a key");
                    }
                    String key = parseString();
                    skipSpace();
                    expect(':');
                    map.put(key, parseValue());
                    skipSpace();
                    if (i < s.length() && s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skipSpace();
                if (i < s.length() && s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(parseValue());
                    skipSpace();
                    if (i < s.length() && s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return list;
                    }
                }
            }
            if (c == '"') {
                return parseString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            try {
                return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
            } catch (NumberFormatException e) {
                throw fail("bad value");
            }
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) {
                throw fail("expects '" + c + "'");
            }
            i++;
        }

        private String parseString() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) {
                    throw fail("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (i >= s.length()) {
                    throw fail("unterminated string");
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'r' -> sb.append('\r');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'u' -> {
                        if (i + 4 > s.length()) {
                            throw fail("bad \\u escape");
                        }
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> sb.append(e);
                }
            }
        }
    }

    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(value, sb);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static void writeJson(Object value, StringBuilder sb) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(e.getKey(), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<Object>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(o, sb);
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            String str = value.toString();
            sb.append('"');
            for (int k = 0; k < str.length(); k++) {
                char c = str.charAt(k);
                switch (c) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> {
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                    }
                }
            }
            sb.append('"');
        }
    }
}
