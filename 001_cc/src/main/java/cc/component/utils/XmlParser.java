package cc.component.utils;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * Reads the Foursquare category tree from VenueCategoriesV02.xml on the class
 * path, the file that httpService.convertXmlToJSON writes.
 */
public class XmlParser {

	/**
	 * Gives the Foursquare id of the category of that name, or null where the
	 * name is null or not in the tree.
	 */
	public String getCategoryIdFromXML(String category) {
		if (category == null) {
			return null;
		}
		InputStream is = XmlParser.class.getClassLoader().getResourceAsStream(
				"VenueCategoriesV02.xml");
		Scanner scanner = new Scanner(is, "utf-8").useDelimiter("\\A");
		String xml = scanner.next();
		scanner.close();
		return findId(XML.toJSONObject(xml, true), category);
	}

	private static String findId(Object node, String category) {
		if (node instanceof JSONArray) {
			for (Object child : (JSONArray) node) {
				String id = findId(child, category);
				if (id != null) {
					return id;
				}
			}
		} else if (node instanceof JSONObject) {
			JSONObject object = (JSONObject) node;
			if (category.equals(object.opt("name")) && object.has("id")) {
				return object.getString("id");
			}
			for (String key : object.keySet()) {
				String id = findId(object.get(key), category);
				if (id != null) {
					return id;
				}
			}
		}
		return null;
	}
}
