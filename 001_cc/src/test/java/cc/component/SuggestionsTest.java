/*
 * Tests the SUGGESTIONS conversation end to end through Conversation and the local venue server.
 * It also tests the UmkoUtils rules behind it, each against an engine loaded from personal
 * knowledge text for CCUser9. The rules covered are rating changes, the highest-rated interest,
 * topics discussed recently, ordering of interests by route preference, and how the latest
 * poiSuggestion answer chooses the next step and question.
 */
package cc.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import si.ijs.umko.engine.Umko;
import si.ijs.umko.engine.types.Statement;
import cc.component.UmkoConversationalComponent.ConversationMethod;
import cc.component.UmkoConversationalComponent.RoutePreference;
import cc.component.types.CCUser;
import cc.component.types.Discourse;
import cc.component.types.InfoPacket;
import cc.component.types.Sentence;
import cc.component.utils.UmkoUtils;

/** The SUGGESTIONS conversation and the rules it rests on. */
public class SuggestionsTest {

	@BeforeClass
	public static void startVenueServer() throws Exception {
		Conversation.startVenueServer();
	}

	/**
	 * PROFILE with no packet is used only so that the component's engine is loaded with the given
	 * personal knowledge.
	 */
	private static Umko engine(String personal) {
		return new UmkoConversationalComponent(new CCUser(9L), Conversation.stream(personal), null,
				null, ConversationMethod.PROFILE).umko;
	}

	private static String minutesAgo(int minutes) {
		// Formats a time as month, day, hour, minute and second, the form of poiSuggestion
		// timestamps, so that entries can be placed minutes in the past.
		return new SimpleDateFormat("MMddHHmmss").format(new Date(System.currentTimeMillis()
				- minutes * 60000L));
	}

	private static ArrayList<String> ratings(Umko umko, String interest) {
		return UmkoUtils.query(umko, "(rating " + interest + " ?R)", "?R");
	}

	@Test
	public void conversationSuggestsDetailsSimilarVenuesNewTopicsAndPicks() {
		Conversation c = new Conversation(7L);
		InfoPacket start = Conversation.packet(c.user, null, null);
		// Under the TOURISTIC preference the first suggestion is a history museum, and a new
		// user's personal knowledge gains a Food rating of 3.
		start.setRoutePreference("TOURISTIC");
		Discourse d = c.turn(start, ConversationMethod.SUGGESTIONS);
		Sentence s = d.getSentences().get(0);
		assertEquals("POISuggestionQuestion", s.getQuestionConcept().getConceptId());
		assertEquals("National History Museum", s.getEventID());
		assertEquals("HistoryMuseum", s.getTopic().toString());
		assertTrue(c.personal.contains("add assertion (rating Food 3)\n"));

		d = c.answer(d, "POISuggestionQuestion", "Interested", "TOURISTIC");
		assertEquals("DetailsSentence", d.getSentences().get(0).getQuestionConcept().getConceptId());
		assertEquals("\"National History Museum is a History Museum and is located in Muzejska ulica 1.\"",
				d.getSentences().get(0).getNlRepresentation());

		// Each InterestedInSimilar answer moves on to another venue of the same kind.
		d = c.answer(d, "DetailsSentence", "InterestedInSimilar", "TOURISTIC");
		assertEquals("City Museum", d.getSentences().get(0).getEventID());
		d = c.answer(d, "POISuggestionQuestion", "InterestedInSimilar", "TOURISTIC");
		assertEquals("Gallery of Modern Art", d.getSentences().get(0).getEventID());

		// NotInterestedInType switches to a new topic, and the new suggestion offers an option to
		// reject that type, here Beach.
		d = c.answer(d, "POISuggestionQuestion", "NotInterestedInType", "TOURISTIC");
		assertEquals("River Beach", d.getSentences().get(0).getEventID());
		assertTrue(Conversation.options(d.getSentences().get(0)).contains("\"I am not interested in Beach\""));

		d = c.answer(d, "POISuggestionQuestion", "Interested", "TOURISTIC");
		// TakeMeThere ends the conversation with no sentences and the chosen venue.
		d = c.answer(d, "DetailsSentence", "TakeMeThere", "TOURISTIC");
		assertTrue(d.getSentences().isEmpty());
		assertEquals("River Beach", d.getVenue().getName());
	}

	@Test
	public void withNoVenueNearbyForAnyInterestTheInterestsAreAsked() {
		Conversation c = new Conversation(12L);
		InfoPacket start = Conversation.packet(c.user, null, null);
		// No venue lies near this position for any interest, so the component asks for interests
		// instead.
		start.setPosition("45.0,13.0");
		Discourse d = c.turn(start, ConversationMethod.SUGGESTIONS);
		assertEquals("InterestsQuestion", d.getSentences().get(0).getQuestionConcept().getConceptId());
	}

	@Test
	public void ratingsRiseFallAndStartAtThree() {
		// A rating moves by the given amount: 3 - 1 = 2, then 2 + 2 = 4. An unrated "Botanical
		// Garden" ends at 3 under the concept BotanicalGarden, so the change is not applied to it.
		// Spa at 4 is then the highest.
		Umko umko = engine("add assertion (rating Spa 3)\n");
		UmkoUtils.changeRating(umko, "Spa", -1);
		assertEquals(Arrays.asList("2"), ratings(umko, "Spa"));
		UmkoUtils.changeRating(umko, "Spa", 2);
		assertEquals(Arrays.asList("4"), ratings(umko, "Spa"));
		UmkoUtils.changeRating(umko, "Botanical Garden", -1);
		assertEquals(Arrays.asList("3"), ratings(umko, "BotanicalGarden"));
		assertEquals("Spa", UmkoUtils.getHighestRatedInterest(umko));

		// A sole unrated interest is returned as the highest and leaves a rating of 3; with no
		// knowledge at all, Food is returned.
		umko = engine("add assertion (interests Museum)\n");
		assertEquals("Museum", UmkoUtils.getHighestRatedInterest(umko));
		assertEquals(Arrays.asList("3"), ratings(umko, "Museum"));
		assertEquals("Food", UmkoUtils.getHighestRatedInterest(engine(null)));
	}

	@Test
	public void topicsDiscussedInTheLastTwentyMinutesCount() {
		// Spa was discussed 25 minutes ago, outside the twenty-minute window. HistoryMuseum was
		// discussed 5 minutes ago and counts under its display name and under Museum. Beach was
		// never discussed.
		Umko umko = engine("add assertion (poiSuggestion Spa NotInterestedInType " + minutesAgo(25)
				+ ")\nadd assertion (poiSuggestion HistoryMuseum Interested " + minutesAgo(5) + ")\n");
		assertFalse(UmkoUtils.alreadyDiscussed(umko, "Spa"));
		assertTrue(UmkoUtils.alreadyDiscussed(umko, "History Museum"));
		assertTrue(UmkoUtils.alreadyDiscussed(umko, "Museum"));
		assertFalse(UmkoUtils.alreadyDiscussed(umko, "Beach"));
	}

	@Test
	public void routePreferencePutsItsCategoriesFirst() {
		// With no preference, rated interests come highest first, Museum at 5 before Spa at 4.
		// Under a preference its own categories lead, and a rated interest outside them follows at
		// the end: Museum for LEISURE, Spa for TOURISTIC.
		Umko umko = engine("add assertion (rating Spa 4)\nadd assertion (rating Museum 5)\n");
		assertEquals(Arrays.asList("Museum", "Spa"), UmkoUtils.getOrderedInt(umko, RoutePreference.NULL));
		assertEquals(Arrays.asList("Spa", "Food", "Beach", "BotanicalGarden", "Forest",
				"ArtsAndEntertainment", "Museum"), UmkoUtils.getOrderedInt(umko, RoutePreference.LEISURE));
		assertEquals(Arrays.asList("Museum", "Beach", "HistoricSite", "MonumentLandmark", "Spa"),
				UmkoUtils.getOrderedInt(umko, RoutePreference.TOURISTIC));
	}

	@Test
	public void latestStepDecidesTheQuestion() throws Exception {
		// The timestamps put Interested after InterestedInSimilar for Spa, so Spa's latest step is
		// DETAILS and the next question is DetailsSentence.
		Umko umko = engine("add assertion (poiSuggestion Spa Interested 1217100500)\n"
				+ "add assertion (poiSuggestion Spa InterestedInSimilar 1217100000)\n");
		umko.addAssertion(new Statement("(method SUGGESTIONS)"));
		assertEquals("DETAILS", UmkoUtils.getLatestStep(umko, "Spa", ConversationMethod.SUGGESTIONS));
		assertEquals("DetailsSentence", UmkoUtils.getLatestCCQuestion(umko, ConversationMethod.SUGGESTIONS));
		// A Beach rejection stamped at the same time as Spa's latest answer turns the overall step
		// to NEWTOPIC and the question to POISuggestionQuestion. The step asked for Spa alone
		// stays DETAILS.
		umko.addAssertion(new Statement("(poiSuggestion Beach NotInterestedInType 1217100500)"));
		assertEquals("NEWTOPIC", UmkoUtils.getLatestStep(umko, ConversationMethod.SUGGESTIONS));
		assertEquals("POISuggestionQuestion", UmkoUtils.getLatestCCQuestion(umko, ConversationMethod.SUGGESTIONS));
		assertEquals("DETAILS", UmkoUtils.getLatestStep(umko, "Spa", ConversationMethod.SUGGESTIONS));
	}
}
