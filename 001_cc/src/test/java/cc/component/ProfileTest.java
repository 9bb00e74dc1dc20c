/*
 * Exercises the ANSWER, EDIT and PROFILE methods of UmkoConversationalComponent for CCUser6. Each
 * test builds a component from personal knowledge text, an empty temp stream and an optional
 * packet. The assertions check the statement text the discourse adds, the engine's state as read
 * through UmkoUtils.query, and which profile questions are still open.
 */
package cc.component;

import static cc.component.Conversation.packet;
import static cc.component.Conversation.stream;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import cc.component.UmkoConversationalComponent.ConversationMethod;
import cc.component.types.CCUser;
import cc.component.types.Concept;
import cc.component.types.Discourse;
import cc.component.types.Info;
import cc.component.types.InfoPacket;
import cc.component.types.Sentence;
import cc.component.utils.UmkoUtils;

/** Answering, editing and listing the profile questions. */
public class ProfileTest {
	private final CCUser user = new CCUser(6L);

	private UmkoConversationalComponent component(String personal, InfoPacket packet,
			ConversationMethod method) {
		return new UmkoConversationalComponent(user, stream(personal), stream(""), packet, method);
	}

	@Test
	public void answersBecomeAssertionsAndOnlyUnansweredQuestionsStay() {
		InfoPacket packet = packet(user, "InterestsQuestion", "Museum");
		// A second answer to the same question goes into the same information list, so one turn
		// can give several interests.
		packet.getInformation().add(new Info(new Concept("InterestsQuestion"), "rock climbing"));
		Discourse d = component(null, packet, ConversationMethod.ANSWER)
				.getDiscourseForConcept(user.getUserConcept());
		// Museum is asserted as it is, while "rock climbing" is first added as the concept
		// RockClimbing with a nameString. Because interests now has an answer, only
		// TransportQuestion is left.
		assertEquals("add concept CCUser6\nadd assertion (CCUser CCUser6)\n"
				+ "add assertion (interests Museum)\n"
				+ "add concept RockClimbing\nadd assertion (nameString RockClimbing \"RockClimbing\")\n"
				+ "add assertion (interests RockClimbing)\n", d.getNewKnowledge());
		assertEquals(1, d.getSentences().size());
		assertEquals("TransportQuestion", d.getSentences().get(0).getQuestionConcept().getConceptId());
	}

	@Test
	public void editDeletesTheOldAnswersAndAssertsTheNew() {
		UmkoConversationalComponent c = component(
				"add assertion (interests Food)\nadd assertion (interests Spa)\n",
				packet(user, "InterestsQuestion", "Beach"), ConversationMethod.EDIT);
		// EDIT deletes both stored interests, the later-added one first, then asserts the new
		// answer, which leaves Beach as the only interest.
		assertEquals("delete assertion (interests Spa)\ndelete assertion (interests Food)\n"
				+ "add assertion (interests Beach)\n", c.getDiscourseForConcept(user.getUserConcept())
				.getNewKnowledge());
		assertEquals(Arrays.asList("Beach"), UmkoUtils.query(c.umko, "(interests ?X)", "?X"));
	}

	@Test
	public void profileListsUnansweredQuestionsWithTextAndOptions() {
		Discourse d = component("add assertion (interests Food)\n", null, ConversationMethod.PROFILE)
				.getDiscourseForConcept(user.getUserConcept());
		assertEquals(1, d.getSentences().size());
		Sentence s = d.getSentences().get(0);
		assertEquals("\"How do you usually travel?\"", s.getNlRepresentation());
		assertEquals(Arrays.asList("\"Walking\"", "\"By bicycle\"", "\"By car\"",
				"\"By public transport\""), Conversation.options(s));
	}

	@Test
	public void changeAnswerReplacesTheStoredAnswer() {
		UmkoConversationalComponent c = component("add assertion (preferredTransport Car)\n", null,
				ConversationMethod.PROFILE);
		// changeAnswer returns the new assertion and records the delete and the add in the static
		// newKnowledge. That field may already hold text from earlier calls, which is why only its
		// end is checked.
		assertEquals("(preferredTransport Walking)",
				c.changeAnswer(new Info(new Concept("TransportQuestion"), "Walking")));
		assertEquals(Arrays.asList("Walking"), UmkoUtils.query(c.umko, "(preferredTransport ?X)", "?X"));
		assertTrue(UmkoConversationalComponent.newKnowledge.endsWith(
				"delete assertion (preferredTransport Car)\nadd assertion (preferredTransport Walking)\n"));

		// An unknown answer is added as a concept with a quoted nameString. Called without a
		// variable name, query returns both the variable and its binding.
		c.changeAnswer(new Info(new Concept("TransportQuestion"), "Scooter"));
		assertEquals(Arrays.asList("Scooter"), UmkoUtils.query(c.umko, "(preferredTransport ?X)", "?X"));
		assertEquals(new ArrayList<String>(Arrays.asList("?X", "\"Scooter\"")),
				UmkoUtils.query(c.umko, "(nameString Scooter ?X)"));

		// Spaces are dropped and words capitalised while the dollar sign is kept, so "Taxi under
		// $20" becomes TaxiUnder$20.
		c.changeAnswer(new Info(new Concept("TransportQuestion"), "Taxi under $20"));
		assertEquals(Arrays.asList("TaxiUnder$20"), UmkoUtils.query(c.umko, "(preferredTransport ?X)", "?X"));
	}
}
