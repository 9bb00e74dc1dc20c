/*
 * Replays one user's turns the way a running client would. Each turn builds a fresh
 * UmkoConversationalComponent from the personal and temp knowledge gathered so far, then appends
 * the discourse's new knowledge and temp text to both records. Static helpers build packets with a
 * fixed position and token, turn text into streams and read the display names of answer options.
 * The venue server is started once and shared by every test class that calls startVenueServer.
 */
package cc.component;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import com.sun.net.httpserver.HttpServer;

import cc.component.UmkoConversationalComponent.ConversationMethod;
import cc.component.types.CCUser;
import cc.component.types.Concept;
import cc.component.types.Discourse;
import cc.component.types.Info;
import cc.component.types.InfoPacket;
import cc.component.types.Sentence;
import sevices.httpService;
import stubs.VenueServer;

/**
 * A user's turns, one component each, carrying the personal and temporary knowledge from
 * turn to turn as main does with its files.
 */
class Conversation {
	static final String POSITION = "46.042285,14.487323";
	private static HttpServer server;

	final CCUser user;
	String personal;
	String temp;
	UmkoConversationalComponent component;

	Conversation(long id) {
		user = new CCUser(id);
	}

	/** Starts the venue server stand-in on a free port and points the component at it. */
	static synchronized void startVenueServer() throws IOException {
		// Synchronized together with the null check, so the server starts only once even when
		// several test classes call this; both the component and httpService are then pointed at
		// its port.
		if (server == null) {
			server = VenueServer.start(0);
			UmkoConversationalComponent.MobisServer = "localhost:" + server.getAddress().getPort();
			httpService.FoursquareServer = "http://localhost:" + server.getAddress().getPort();
		}
	}

	static InputStream stream(String text) {
		// Null stays null, so on a user's first turn the component gets no stream for knowledge
		// that does not exist yet.
		return text == null ? null : new ByteArrayInputStream(text.getBytes());
	}

	static InfoPacket packet(CCUser user, String question, String answer) {
		InfoPacket packet = new InfoPacket(user.getUserConcept());
		// Without a question the packet carries no information list at all, which is how an
		// opening turn looks.
		if (question != null) {
			ArrayList<Info> information = new ArrayList<Info>();
			information.add(new Info(new Concept(question), answer));
			packet.setInformation(information);
		}
		packet.setPosition(POSITION);
		packet.setUserToken("TOKEN");
		return packet;
	}

	Discourse turn(InfoPacket packet, ConversationMethod method) {
		component = new UmkoConversationalComponent(user, stream(personal), stream(temp), packet,
				method);
		Discourse discourse = component.getDiscourseForConcept(user.getUserConcept());
		// Null counts as empty, so the first turn's output becomes the start of the text that
		// later turns read back.
		personal = (personal == null ? "" : personal) + discourse.getNewKnowledge();
		temp = (temp == null ? "" : temp) + discourse.getTemp();
		return discourse;
	}

	/** Answers the first sentence of the last discourse in the SUGGESTIONS conversation. */
	Discourse answer(Discourse last, String question, String answer, String preference) {
		Sentence sentence = last.getSentences().get(0);
		InfoPacket packet = packet(user, question, answer);
		// The first sentence's event ID and topic tell the component which suggestion the answer
		// refers to.
		packet.setEventID(sentence.getEventID());
		packet.setConvTopic(sentence.getTopic());
		packet.setRoutePreference(preference);
		return turn(packet, ConversationMethod.SUGGESTIONS);
	}

	static ArrayList<String> options(Sentence sentence) {
		ArrayList<String> names = new ArrayList<String>();
		for (Concept concept : sentence.getAnswerSuggestions()) {
			names.add(concept.getNLName());
		}
		return names;
	}
}
