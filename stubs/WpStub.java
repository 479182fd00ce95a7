// A stand-in for the WordPress.com REST API v1.1 (sites, posts, site icons) for local runs and tests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Serves, from files read anew on every request, the calls the app makes:
 * <pre>
 *   GET /rest/v1.1/sites/{host|ID}          {dataDir}/sites/{host}/site.json
 *   GET /rest/v1.1/sites/{host|ID}/posts/   its posts/*.json, filtered, newest first
 *   GET /stub-icons/{ID}.png                a square in the site's iconColor
 * </pre>
 */
public final class WpStub {

	/** The address the app calls; icon URLs are written under it, so the app's rewrite sends them here too. */
	static final String API_BASE = "https://public-api.wordpress.com";

	private WpStub() {
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
				Path.of(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("WordPress.com API stand-in on http://localhost:" + server.getAddress().getPort());
	}

	/** Starts the stand-in on the loopback address; port 0 picks a free port. */
	public static HttpServer start(int port, Path dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> handle(exchange, dataDir));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "wp-stub");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, Path dataDir) throws IOException {
		try {
			String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			Path site = parts.length > 1 ? findSite(dataDir, parts[parts.length == 2 ? 1 : 3].replace(".png", "")) : null;
			if (site == null) {
				send(exchange, 404, "application/json", "{\"error\":\"unknown_blog\",\"message\":\"Unknown blog\"}");
			} else if (parts[0].equals("stub-icons")) {
				send(exchange, 200, "image/png", icon(site));
			} else if (parts.length == 4) {
				send(exchange, 200, "application/json", pick(siteJson(site), query.get("fields")).toString());
			} else {
				send(exchange, 200, "application/json", posts(site, query).toString());
			}
		} catch (JSONException | RuntimeException e) {
			send(exchange, 500, "application/json", "{\"error\":\"stub_failure\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}");
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A site is named by its folder (its host), its numeric ID or the host of its URL; null when unknown. */
	private static Path findSite(Path dataDir, String name) throws IOException, JSONException {
		try (Stream<Path> sites = Files.list(dataDir.resolve("sites"))) {
			for (Path dir : (Iterable<Path>) sites.sorted()::iterator) {
				JSONObject site = read(dir.resolve("site.json"));
				if (dir.getFileName().toString().equalsIgnoreCase(name) || name.equals(site.optString("ID"))
						|| site.optString("URL").replaceFirst("^\\w+://", "").equalsIgnoreCase(name)) {
					return dir;
				}
			}
		}
		return null;
	}

	private static JSONObject read(Path file) throws IOException, JSONException {
		return new JSONObject(Files.readString(file));
	}

	/** The site as the API answers it, with an icon served by this stand-in when the file gives iconColor. */
	private static JSONObject siteJson(Path dir) throws IOException, JSONException {
		JSONObject site = read(dir.resolve("site.json"));
		Object color = site.remove("iconColor");
		if (color != null) {
			site.put("icon", new JSONObject().put("img", API_BASE + "/stub-icons/" + site.get("ID") + ".png?c="
					+ color.toString().substring(1)));
		}
		return site;
	}

	/** Keeps only the comma-separated fields asked for. */
	private static JSONObject pick(JSONObject object, String fields) throws JSONException {
		return fields == null ? object : new JSONObject(object, fields.split(","));
	}

	/**
	 * The site's posts of the asked type (any, or post by default), modified before / after the given
	 * times, newest first by order_by (date by default); found counts them all, posts holds the first
	 * number (20 by default).
	 */
	private static JSONObject posts(Path dir, Map<String, String> query) throws IOException, JSONException {
		JSONObject site = read(dir.resolve("site.json"));
		String type = query.getOrDefault("type", "post");
		String orderBy = query.getOrDefault("order_by", "date");
		String before = query.get("modified_before");
		String after = query.get("modified_after");
		List<JSONObject> posts = new ArrayList<>();
		try (Stream<Path> files = Files.list(dir.resolve("posts"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				JSONObject post = read(file);
				post.put("site_ID", site.get("ID"));
				post.put("type", post.optString("type", "post"));
				post.put("modified", post.optString("modified", post.getString("date")));
				post.put("URL", post.optString("URL", site.getString("URL") + "/?p=" + post.get("ID")));
				post.put("excerpt", post.has("excerpt") ? post.getString("excerpt") : excerpt(post.optString("content")));
				if ((type.equals("any") || type.equals(post.getString("type")))
						&& (before == null || before.isEmpty() || time(post, "modified").isBefore(OffsetDateTime.parse(before)))
						&& (after == null || after.isEmpty() || time(post, "modified").isAfter(OffsetDateTime.parse(after)))) {
					posts.add(post);
				}
			}
		}
		// Posts always come newest first by order_by. The WordPress.com API accepts an order
		// parameter to ask for oldest first, but it is ignored here.
		posts.sort(Comparator.comparing((JSONObject post) -> time(post, orderBy)).reversed());
		JSONArray page = new JSONArray();
		// No page or offset parameter is read, so only the first number posts can be reached.
		// number also has no upper limit here, while the WordPress.com API caps it at 100.
		for (JSONObject post : posts.subList(0, Math.min(posts.size(), Integer.parseInt(query.getOrDefault("number", "20"))))) {
			page.put(pick(post, query.get("fields")));
		}
		return new JSONObject().put("found", posts.size()).put("posts", page);
	}

	/** As the API makes one when the author wrote none: the content's first 55 words as plain text. */
	private static String excerpt(String content) {
		String[] words = content.replaceAll("<[^>]*>", " ").trim().split("\\s+");
		return "<p>" + String.join(" ", Arrays.asList(words).subList(0, Math.min(words.length, 55)))
				+ (words.length > 55 ? " [&hellip;]" : "") + "</p>\n";
	}

	private static OffsetDateTime time(JSONObject post, String key) {
		return OffsetDateTime.parse(post.optString(key));
	}

	/** A 64 x 64 PNG in the site's iconColor. */
	private static byte[] icon(Path dir) throws IOException, JSONException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(read(dir.resolve("site.json")).getString("iconColor")).getRGB();
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
