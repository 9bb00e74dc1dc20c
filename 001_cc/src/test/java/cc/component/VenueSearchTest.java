/*
 * Tests venue lookup through UmkoConversationalComponent's static search state, the category tree
 * fetched by httpService and read by XmlParser, and the helpers that turn category names into
 * concepts. The first test sets token, position, onRoute, route and eventID before each kind of
 * search: by radius, by similarity and along a route. The other tests compare the fetched tree
 * with the XML resource, and the generated concepts and assertions with the ontology resource.
 */
package cc.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import cc.component.types.CCUser;
import cc.component.types.MobisVenue;
import cc.component.utils.UmkoUtils;
import cc.component.utils.Utils;
import cc.component.utils.XmlParser;
import sevices.httpService;

/** Venue search, the category tree and the category helpers. */
public class VenueSearchTest {

	@BeforeClass
	public static void startVenueServer() throws Exception {
		Conversation.startVenueServer();
	}

	private static ArrayList<String> names(ArrayList<MobisVenue> venues) {
		ArrayList<String> names = new ArrayList<String>();
		for (MobisVenue venue : venues) {
			names.add(venue.getName());
		}
		return names;
	}

	private static String resource(String name) throws Exception {
		try (InputStream in = VenueSearchTest.class.getClassLoader().getResourceAsStream(name);
				Scanner scanner = new Scanner(in, "utf-8")) {
			// The \A delimiter makes next() return the whole resource as a single string.
			return scanner.useDelimiter("\\A").next();
		}
	}

	@Test
	public void venuesAreFoundByRadiusAlongARouteAndBySimilarity() throws Exception {
		UmkoConversationalComponent.token = "TOKEN";
		// With onRoute false and no route, the search is around the fixed position; the first Food
		// result comes with its category name and id.
		UmkoConversationalComponent.onRoute = false;
		UmkoConversationalComponent.position = Conversation.POSITION;
		UmkoConversationalComponent.route = null;
		MobisVenue first = UmkoConversationalComponent.getVenue("Food", null);
		assertEquals("Trattoria Rialto", first.getName());
		assertEquals("Italian Restaurant", first.getDescription());
		assertEquals("5a0000000000000000000101", first.getCategories().get(0).getId());
		assertEquals("City Museum", UmkoConversationalComponent.getVenue("Museum", "City Museum").getName());

		// getSimilarVenue uses the eventID set here, so the history museum similar to National
		// History Museum is City Museum.
		UmkoConversationalComponent.eventID = "National History Museum";
		UmkoConversationalComponent c = new UmkoConversationalComponent(new CCUser(11L));
		assertEquals("City Museum", c.getSimilarVenue("HistoryMuseum").getName());

		// With onRoute set and a route given, the ItalianRestaurant list holds exactly the two
		// venues the server returns along that route.
		UmkoConversationalComponent.onRoute = true;
		UmkoConversationalComponent.route = resource("stubs/route.json");
		assertEquals(Arrays.asList("Trattoria Rialto", "Gostilna Ob Poti"),
				names(UmkoConversationalComponent.getVenuesList("ItalianRestaurant")));

		// The server refuses a request with these null arguments with status ERROR, and getVenues
		// gives null for such a response.
		JSONObject refused = httpService.sendPostVenues(UmkoConversationalComponent.MobisServer, "TOKEN",
				null, true, null, null);
		assertEquals("ERROR", refused.getString("status"));
		assertNull(httpService.getVenues(refused));
	}

	@Test
	public void categoryTreeIsFetchedAndWrittenAsTheXmlThatXmlParserReads() throws Exception {
		// The target folder is created first because convertXmlToJSON writes its file there; the
		// written text must equal the VenueCategoriesV02.xml resource that XmlParser reads.
		new File("C://Users//user//Desktop").mkdirs();
		httpService.convertXmlToJSON(httpService.sendGet());
		String written = new String(Files.readAllBytes(new File(
				"C://Users//user//Desktop//VenueCategoriesV02.xml").toPath()), "utf-8");
		assertEquals(resource("VenueCategoriesV02.xml"), written);
		XmlParser parser = new XmlParser();
		// Lookup matches a category by its display name; a name missing from the tree and a null
		// name both give null.
		assertEquals("5a0000000000000000000304", parser.getCategoryIdFromXML("Monument / Landmark"));
		assertNull(parser.getCategoryIdFromXML("Nightclub"));
		assertNull(parser.getCategoryIdFromXML(null));
	}

	@Test
	public void categoryNamesBecomeConceptsAssertionsAndTheSearchMap() throws Exception {
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("Arts & Entertainment",
				"Monument / Landmark", "History Museum"));
		// Concept ids come from display names with spaces and slashes dropped and "&" turned into
		// "And".
		ArrayList<String> concepts = UmkoUtils.createUmkoConcepts(names);
		assertEquals(Arrays.asList("ArtsAndEntertainment", "MonumentLandmark", "HistoryMuseum"), concepts);
		// Each assertion pairs a concept with its quoted display name, and each must appear as an
		// "add assertion" line in the ontology resource.
		ArrayList<String> assertions = UmkoUtils.generateAssertions("nameString", concepts, names);
		assertEquals("(nameString ArtsAndEntertainment \"Arts & Entertainment\")", assertions.get(0));
		String ontology = resource("foursquareOntology_real.k");
		HashMap<String, String> map = Utils.getHMForFSConcepts();
		for (int i = 0; i < names.size(); i++) {
			assertTrue(ontology.contains("add assertion " + assertions.get(i) + "\n"));
		}
		// The map built from the full ontology must contain every entry of the map built from
		// these three names alone.
		assertTrue(map.entrySet().containsAll(Utils.createHMForFSConcepts(concepts, names).entrySet()));
	}
}
