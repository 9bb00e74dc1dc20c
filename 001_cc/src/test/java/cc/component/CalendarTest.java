/*
 * Drives the CALENDAR conversation through a Conversation against the local venue server. Each
 * turn sends a packet whose previous appointment ends at 9:00 and whose next appointment starts at
 * a chosen time, plus an optional route JSON. The main test walks through the connect-routes
 * question, the time-excess question with venue options, and the pick. The second test varies the
 * next start and the route's end so that each smaller-excess outcome is reached.
 */
package cc.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import cc.component.UmkoConversationalComponent.ConversationMethod;
import cc.component.types.Discourse;
import cc.component.types.GoogleCalendarRecord;
import cc.component.types.InfoPacket;
import cc.component.types.Sentence;
import cc.component.utils.UmkoUtils;

/** The CALENDAR conversation and the question that each excess of time calls for. */
public class CalendarTest {

	/**
	 * Runs once before any test so that the component's venue addresses point at the local server
	 * before a turn asks for venues.
	 */
	@BeforeClass
	public static void startVenueServer() throws Exception {
		Conversation.startVenueServer();
	}

	private static GoogleCalendarRecord appointment(long id, String title, String start, String end)
			throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		GoogleCalendarRecord record = new GoogleCalendarRecord();
		record.setId(id);
		record.setTitle(title);
		record.setLocation("Office");
		record.setDateStart(format.parse(start));
		record.setDateEnd(format.parse(end));
		return record;
	}

	private static String route(String start, String end) {
		// Builds a four-point route whose start and end fall on the test day at the given hours;
		// the appended ":00" supplies the seconds.
		return "{\"starttime\":\"2014-12-30 " + start + ":00\",\"endtime\":\"2014-12-30 " + end
				+ ":00\",\"points\":[{\"lat\":46.042285,\"lng\":14.487323},{\"lat\":46.048,\"lng\":14.495},"
				+ "{\"lat\":46.054,\"lng\":14.503},{\"lat\":46.0569,\"lng\":14.5058}]}";
	}

	/** The previous appointment ends at 9:00 and the next starts at nextStart. */
	private static Discourse turn(Conversation c, String nextStart, String question, String answer,
			String route) throws Exception {
		InfoPacket packet = Conversation.packet(c.user, question, answer);
		// Ids 11 and 12 are the numbers that the calendarEvent, gapBetweenAppointments and
		// excessOfTime statements below are checked against.
		packet.setPreviousAppointment(appointment(11, "Team meeting", "2014-12-30 08:00",
				"2014-12-30 09:00"));
		packet.setAppointment(appointment(12, "Lunch", "2014-12-30 " + nextStart, "2014-12-30 23:00"));
		packet.setRouteJSON(route);
		return c.turn(packet, ConversationMethod.CALENDAR);
	}

	@Test
	public void calendarConnectsRoutesOffersVenuesAlongTheRouteAndPicks() throws Exception {
		Conversation c = new Conversation(8L);
		// The first turn has no answer and no route, so the component asks whether to connect the
		// routes. Temp knowledge already records both events and a gap of 5, which is the hours
		// from the 9:00 end to the 14:00 start.
		Discourse d = turn(c, "14:00", null, null, null);
		Sentence s = d.getSentences().get(0);
		assertEquals("ConnectRoutesQuestion", s.getQuestionConcept().getConceptId());
		assertTrue(Conversation.options(s).contains("\"Yes, I come from Team meeting, Office.\""));
		assertTrue(c.temp.contains("add assertion (calendarEvent 12)\nadd assertion (calendarEvent 11)\n"));
		assertTrue(c.temp.contains("add assertion (gapBetweenAppointments 12 11 5 "));

		d = turn(c, "14:00", "ConnectRoutesQuestion", "ConnectRoutes", route("10:00", "11:00"));
		s = d.getSentences().get(0);
		assertEquals("BigTimeExcessQuestion", s.getQuestionConcept().getConceptId());
		assertEquals("\"You have 4 hours to spare on your way. Would you like to stop at one of these places?\"",
				s.getNlRepresentation());
		// The route takes 10:00 to 11:00, one hour of the 5-hour gap, which leaves the asserted
		// excess of 4. The options are the venues the server returns for that route.
		assertEquals(Arrays.asList("4"), UmkoUtils.query(c.component.umko, "(excessOfTime 12 11 ?X)", "?X"));
		assertEquals(Arrays.asList("Trattoria Rialto", "Pizzeria Napoli", "Kavarna Center", "Burger Corner",
				"Gostilna Ob Poti"), Conversation.options(s));

		// Answering with a venue's display name ends the conversation: the discourse has no
		// sentences and carries the chosen venue.
		d = turn(c, "14:00", "BigTimeExcessQuestion", "Burger Corner", route("10:00", "11:00"));
		assertTrue(d.getSentences().isEmpty());
		assertEquals("Burger Corner", d.getVenue().getName());
	}

	private static Sentence afterRoute(String nextStart, String travelEnd) throws Exception {
		Conversation c = new Conversation(8L);
		turn(c, nextStart, null, null, null);
		return turn(c, nextStart, "ConnectRoutesQuestion", "ConnectRoutes", route("10:00", travelEnd))
				.getSentences().get(0);
	}

	@Test
	public void smallerExcessesGetTheirOwnQuestion() throws Exception {
		// With a 12:00 start the gap is 3 hours. A one-hour route leaves 2, a medium excess, while
		// a 10:00 to 13:00 route uses all 3 and leaves 0, a small excess. With an 11:00 start the
		// gap is 2, so the same 3-hour route leaves too little time.
		Sentence medium = afterRoute("12:00", "11:00");
		assertEquals("MediumTimeExcessQuestion", medium.getQuestionConcept().getConceptId());
		assertTrue(medium.getNlRepresentation().startsWith("\"You have 2 hours"));
		assertEquals("SmallTimeExcessSentence", afterRoute("12:00", "13:00").getQuestionConcept()
				.getConceptId());
		assertEquals("NotEnoughTimeSentence", afterRoute("11:00", "13:00").getQuestionConcept()
				.getConceptId());
	}
}
