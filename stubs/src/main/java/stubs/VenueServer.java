/*
 * Stand-in for the venue server (MobisServerV0.1/GetVenues) and for Foursquare's
 * category endpoint (/v2/venues/categories), which can't be had here (see README.md).
 * It serves the venues and the category tree in src/main/resources/stubs.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers POST /MobisServerV0.1/GetVenues with the venues of a category (or of one of its
 * sub-categories; every venue where no category is given) within radius metres of position,
 * or, with onRoute=true, near the points of the route sent as the multipart part theRoute
 * (no route is kept in a session, so inSession=true is refused).
 * Answers GET /v2/venues/categories with the category tree.
 */
public class VenueServer {
	/** How near a route's point a venue must be, in metres. */
	private static final double NEAR_ROUTE = 250;

	private static final String CATEGORIES = read("stubs/categories.json");
	private static final JSONArray VENUES = new JSONArray(read("stubs/venues.json"));
	private static final Map<String, String> NAMES = new HashMap<String, String>();
	private static final Map<String, String> PARENTS = new HashMap<String, String>();

	static {
		index(new JSONObject(CATEGORIES).getJSONObject("response").getJSONArray("categories"), null);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("Venue server stand-in listening on port " + port);
	}

	/** Starts the server; port 0 takes a free one (getAddress().getPort() tells which). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v2/venues/categories", exchange -> reply(exchange, 200, CATEGORIES));
		server.createContext("/MobisServerV0.1/GetVenues", VenueServer::getVenues);
		server.start();
		return server;
	}

	private static void getVenues(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject result = new JSONObject().put("exception", JSONObject.NULL);
		try {
			if (params.get("token") == null || params.get("onRoute") == null) {
				throw new IllegalArgumentException("token and onRoute are needed");
			}
			JSONArray points = new JSONArray();
			double radius = NEAR_ROUTE;
			if (Boolean.parseBoolean(params.get("onRoute"))) {
				if (Boolean.parseBoolean(params.get("inSession"))) {
					throw new IllegalArgumentException("no route " + params.get("routeId") + " is kept here");
				}
				String route = multipartPart(exchange, "theRoute");
				if (route == null) {
					throw new IllegalArgumentException("a route search needs the part theRoute");
				}
				points = new JSONObject(route).getJSONArray("points");
			} else {
				String[] position = params.get("position").split(",");
				points.put(new JSONObject().put("lat", position[0]).put("lng", position[1]));
				radius = Double.parseDouble(params.get("radius"));
			}
			String category = params.get("categories");
			JSONArray found = new JSONArray();
			for (int i = 0; i < VENUES.length(); i++) {
				JSONObject venue = VENUES.getJSONObject(i);
				if ((category == null || isWithin(venue.getString("category"), category))
						&& isNear(venue, points, radius)) {
					String id = venue.getString("category");
					found.put(new JSONObject().put("name", venue.getString("name"))
							.put("address", venue.getString("address"))
							.put("lat", venue.getString("lat")).put("lng", venue.getString("lng"))
							.put("categories", new JSONArray().put(
									new JSONObject().put("id", id).put("name", NAMES.get(id)))));
				}
			}
			result.put("responseObject", found).put("errorCode", 0)
					.put("errorMessage", JSONObject.NULL).put("status", "SUCCESS");
		} catch (RuntimeException e) {
			result.put("errorCode", 400).put("errorMessage", "Bad request: " + e.getMessage())
					.put("status", "ERROR");
		}
		reply(exchange, 200, result.toString());
	}

	/** Whether the category is the wanted one or lies below it in the tree. */
	private static boolean isWithin(String category, String wanted) {
		for (String id = category; id != null; id = PARENTS.get(id)) {
			if (id.equals(wanted)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isNear(JSONObject venue, JSONArray points, double radius) {
		for (int i = 0; i < points.length(); i++) {
			JSONObject point = points.getJSONObject(i);
			if (distance(venue.getDouble("lat"), venue.getDouble("lng"), point.getDouble("lat"),
					point.getDouble("lng")) <= radius) {
				return true;
			}
		}
		return false;
	}

	/** The great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The text of the named part of a multipart request body, or null. */
	private static String multipartPart(HttpExchange exchange, String name) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : body.split("--" + type.substring(b + "boundary=".length()).trim())) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
				String content = part.substring(headersEnd + 4);
				return content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
			}
		}
		return null;
	}

	private static void index(JSONArray categories, String parent) {
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			NAMES.put(category.getString("id"), category.getString("name"));
			if (parent != null) {
				PARENTS.put(category.getString("id"), parent);
			}
			if (category.has("categories")) {
				index(category.getJSONArray("categories"), category.getString("id"));
			}
		}
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static String read(String resource) {
		try (InputStream in = VenueServer.class.getClassLoader().getResourceAsStream(resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("Can't read " + resource, e);
		}
	}
}
