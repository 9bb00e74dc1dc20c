package sevices;

import cc.component.UmkoConversationalComponent;
import cc.component.types.MobisVenue;
import cc.component.types.MobisVenueCategory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * The REST service class to connect to server and get data of the venues in
 * general and on route.
 * 
 */
public class httpService {
	private static Logger LOGGER = Logger.getLogger(UmkoConversationalComponent.class
			.getName());

	public static String FoursquareServer = "https://api.foursquare.com";

	/**
	 * Sends the rest call to server and aquires the data. <br>
	 * The JSON result should have the following format, but there are different types or
	 * categories of venues: <br>
	 * { <br>
	 * 	"responseObject":[ <br>
	 * 	{ <br>
	 * 		"address":"Gutenbergstr. 1", <br>
	 * 		"reviewCount":0, <br>
	 *      "verified":true, <br>
	 * 		"hereNow":0, <br>
	 * 		"location":"8105 Regensdorf", <br>
	 * 		"id":"4dd713448d3d7dd38b414895", <br>
	 * 		"containedWithin":[], <br>
	 * 		"href":"\/1.0\/business\/a870087", <br>
	 * 		"categories": <br>  
	 * 		[ <br>
	 * 			{ <br>
	 * 			 	"hasChild":0, <br>
	 * 			 	"id":"7f288a633d704acbc38414e270aea161", <br>
	 * 			 	"type":3, <br>
	 * 			 	"name":"Fast Food" <br>
	 * 			} <br>
	 * 		], <br>
	 * 		"price":0, <br>
	 * 		"openingHours":[], <br>
	 * 		"siteURL":"", <br>
	 * 		"calendar":[], <br>
	 * 		"lat":"47.428959", <br>
	 * 		"openingHoursEx":[], <br>
	 * 		"closing":[], <br>
	 * 		"subType":2, <br>
	 * 		"type":2, <br>
	 * 		"lng":"8.502303", <br>
	 * 		"visitCount":0, <br>
	 * 		"shortId":"a870087", <br>
	 * 		"bounds":[ <br>
	 * 			8.501641, 47.428275, 8.503949, 47.430040 <br> 	
	 * 		], <br>
	 *  	"name":"MC Donald's" <br>
	 * 	} <br>
	 * ], <br>
	 *  "exception":null, <br>  
	 * 	"errorCode":0, <br>
	 *  "errorMessage":null, <br>
	 *  "status":"SUCCESS" <br>
	 * } <br>
	 * Note: not all types and categories are known <br>
	 * 
	 * 
	 * @param server
	 *            the String of server address
	 * @param token
	 *            the String token for server access
	 * @param category
	 *            the String category that the user is looking for
	 * @param _onRoute
	 *            the boolean value that says if it is the search for venue along the route (true
	 *            value for it) or just in the specified radius (false for this)
	 * @param _position
	 *            the position of the user in lat,lng String
	 * @param _route
	 *            the route that is sent as a multipart body, if not null
	 * 
	 * @return the JSON Object that has all the results, which are later used in
	 *         {@link httpService#getVenues(org.json.JSONObject) getVenues()}.
	 */
	public static JSONObject sendPostVenues(String server, String token, String category,
			boolean _onRoute, String _position, String _route) {
		// Returns null on any caught failure, including a body that is not JSON.
		try {
			// The URL carries every parameter. The request body only carries the route.
			String url = createUrl(server, token, category, _onRoute, _position);
			// the token is masked in the log
			LOGGER.log(Level.INFO, "POST call url parameters: {0}",
					createUrl(server, "***", category, _onRoute, _position));
			HttpClient httpclient = new DefaultHttpClient();
			BasicHttpContext context = new BasicHttpContext();
			HttpPost httppost = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			if (_route != null) {
				// The route is sent only when given. An empty multipart entity is still attached
				// to the POST.
				entity.addPart("theRoute", new StringBody(_route));
			}
			httppost.setEntity(entity);
			LOGGER.log(Level.INFO, "Sending request: {0}", httppost.getEntity().toString());
			HttpResponse response = httpclient.execute(httppost, context);
			// The status is only logged. The body is parsed whatever the status code.
			int errorcode = response.getStatusLine().getStatusCode();
			String reason = response.getStatusLine().getReasonPhrase();
			LOGGER.log(Level.INFO, "Status code: {0}. Reason: {1}", new Object[] { errorcode,
					reason });
			HttpEntity responseE = response.getEntity();
			String json_string = EntityUtils.toString(responseE);
			httpclient.getConnectionManager().shutdown();
			return new JSONObject(json_string);
		} catch (MalformedURLException ex) {
			Logger.getLogger(httpService.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(httpService.class.getName()).log(Level.SEVERE, null, ex);
		} catch (NullPointerException ex) {
			Logger.getLogger(httpService.class.getName()).log(Level.SEVERE, null, ex);
		} catch (JSONException e) {
			LOGGER.severe("Problem catching JSON result.");
			e.printStackTrace();
		}
		return null;
	}

	private static String createUrl(String server, String token, String category,
			boolean _onRoute, String _position) {
		// Values are appended exactly as given, without URL encoding, so they must not contain
		// "&", "#" or spaces.
		String url = "http://" + server + "/MobisServerV0.1/GetVenues?";
		url += "&token=" + token;
		if (category != null) {
			url += "&categories=" + category;
		}
		url += "&onRoute=" + _onRoute;
		// Only a radius search sends position, with a fixed radius of 1000. A route search sends
		// an empty routeId instead.
		if (!_onRoute) {
			url += "&position=" + _position;
			url += "&radius=1000";
		} else {
			url += "&inSession=false";
			url += "&routeId=";
		}
		return url;
	}

	private static UrlEncodedFormEntity postParameters(String token, String category,
			boolean _onRoute, String _position, String _route) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			if (category != null) {
				params.add(new BasicNameValuePair("categories", category));
			}
			params.add(new BasicNameValuePair("onRoute", String.valueOf(_onRoute)));
			if (!_onRoute) {
				params.add(new BasicNameValuePair("position", _position));
				params.add(new BasicNameValuePair("radius", "1000"));
			} else {
				params.add(new BasicNameValuePair("inSession", "false"));
				params.add(new BasicNameValuePair("routeId", ""));
			}
			// The token must stay the last entry, because the log below drops exactly the last
			// element.
			params.add(new BasicNameValuePair("token", token));
			// the token (last entry) is left out of the log
			LOGGER.log(Level.INFO, "Parameters are added to a list: {0}",
					params.subList(0, params.size() - 1));
			return new UrlEncodedFormEntity(params);
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(httpService.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}

	/**
	 * Parses the JSON Object (result from the
	 * {@link httpService#sendPostVenues(java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String, java.lang.String)}
	 * ) and extracts data into a list of {@link MobisVenue} objects. The MobisVenue class is used
	 * to simplify the data transfer after this point, so only the important components are taken
	 * along.
	 * 
	 * 
	 * @param json_result
	 *            the JSON Object result from the server.
	 * @return the list of mobisVenue objects that have extracted data from JSON Object result, or
	 *         null if the result could not be parsed.
	 */
	public static ArrayList<MobisVenue> getVenues(JSONObject json_result) {
		ArrayList<MobisVenue> results = new ArrayList<MobisVenue>();
		MobisVenue mVenue = null;
		try {
			// A missing responseObject, or a missing name, address, lat, lng or categories in any
			// venue, makes the whole result null rather than skipping that venue.
			JSONArray venues = json_result.getJSONArray("responseObject");
			for (int j = 0; j < venues.length(); j++) {
				JSONObject venue = venues.getJSONObject(j);
				mVenue = new MobisVenue();
				mVenue.setName(venue.getString("name"));
				mVenue.setAddress(venue.getString("address"));
				mVenue.setLat(venue.getString("lat"));
				mVenue.setLng(venue.getString("lng"));
				// Only the first category is kept. An empty categories array throws JSONException.
				JSONObject category = venue.getJSONArray("categories").getJSONObject(0);
				ArrayList<MobisVenueCategory> categories = new ArrayList<MobisVenueCategory>();
				MobisVenueCategory mvc = new MobisVenueCategory();
				mvc.setName(category.getString("name"));
				mvc.setId(category.getString("id"));
				categories.add(mvc);
				mVenue.setCategories(categories);
				// The description is the first category's name.
				mVenue.setDescription(category.getString("name"));
				// Duplicates are detected through MobisVenue.equals. The first occurrence keeps
				// its position.
				if (!results.contains(mVenue)) {
					results.add(mVenue);
				}
			}
			return results;
		} catch (JSONException e) {
			LOGGER.log(Level.INFO,
					"No responseObject or at least one desriptor is missing. Check if all parameters had values.");
			LOGGER.log(Level.INFO, "Error code: {0}", json_result.toString());
			results.add(mVenue);
			return null;
		}
	}

	/**
	 * Converts the JSON Object to XML and writes it to a file.
	 * 
	 */
	public static void convertXmlToJSON(JSONObject JSON) {
		try {
			String xml = XML.toString(JSON);
			Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					"C://Users//user//Desktop//VenueCategoriesV02.xml"), "utf-8"));
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			// readLine strips line terminators, so the file gets all lines joined together.
			while ((line = br.readLine()) != null) {
				writer.write(line);
			}
			br.close();
			writer.close();
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends GET request for Foursquare API data transfer. The OAuth token and the version date
	 * are included in the request.
	 * 
	 * 
	 * @return response - the JSON Object result of the call that has the data set on Foursquare.
	 * @throws Exception
	 */
	public static JSONObject sendGet() throws Exception {
		String url = FoursquareServer
				+ "/v2/venues/categories?oauth_token=YOUR_FOURSQUARE_OAUTH_TOKEN&v=20141120";
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		// Any failure is thrown to the caller. The status code is only logged before the body is
		// parsed.
		HttpResponse response = client.execute(request);
		int errorcode = response.getStatusLine().getStatusCode();
		String reason = response.getStatusLine().getReasonPhrase();
		LOGGER.log(Level.INFO, "Status code: {0}. Reason: {1}", new Object[] { errorcode, reason });
		HttpEntity entity = response.getEntity();
		String json_string = EntityUtils.toString(entity);
		client.getConnectionManager().shutdown();
		return new JSONObject(json_string);
	}
}
