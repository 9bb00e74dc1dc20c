/*
 * Runs UmkoConversationalComponent.main with standard output captured, then checks the nine
 * SUGGESTIONS turns it prints for CCUser5 and the knowledge files it leaves behind. The printed
 * text is split into turns on the answer lines that main prints.
 */
package cc.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

/** The nine SUGGESTIONS turns that main runs for CCUser5. */
public class StartTest {

	@Test
	public void mainRunsNineTurnsAndKeepsTheKnowledge() throws Exception {
		Conversation.startVenueServer();
		ClassLoader loader = UmkoConversationalComponent.class.getClassLoader();
		for (String name : new String[] { "CCUser5Ontology.k", "CCUser5Temp.k" }) {
			// Every copy of the two files found on the class path is deleted, so the appended text
			// checked below comes from this run alone.
			for (URL url : Collections.list(loader.getResources(name))) {
				new File(url.toURI()).delete();
			}
		}
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			UmkoConversationalComponent.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Each answer line closes a turn, leaving nine chunks, each made of one quoted sentence
		// followed by tab-indented quoted options.
		String[] turns = printed.toString().split("Not interested!\n|TELL ME MORE!\n|SHOW ME SIMILAR!\n");
		assertEquals(9, turns.length);
		for (String turn : turns) {
			assertTrue(turn, turn.matches("\"[^\n]+\"\n(\t\"[^\n]+\"\n)+"));
		}
		assertTrue(turns[0].contains("I am not interested in Food"));
		assertTrue(turns[3].startsWith("\"National History Museum is a History Museum and is located in Muzejska ulica 1.\""));
		assertTrue(turns[6].startsWith("\"Gallery of Modern Art is a Art Museum"));
		assertTrue(turns[8].startsWith("\"Pizzeria Napoli is a Pizza Place"));

		File root = new File(loader.getResource("").toURI());
		String personal = new String(Files.readAllBytes(new File(root, "CCUser5Ontology.k").toPath()));
		String temp = new String(Files.readAllBytes(new File(root, "CCUser5Temp.k").toPath()));
		assertTrue(personal.startsWith("add concept CCUser5\nadd assertion (CCUser CCUser5)\nadd assertion (rating Food 3)\n"));
		assertTrue(personal.contains("delete assertion (rating ArtMuseum 3)\nadd assertion (rating ArtMuseum 2)\n"));
		// Temp knowledge ends with eight statements, one per line, starting with the suggestion
		// rejected in the first turn.
		assertEquals(8, temp.split("\n").length);
		assertTrue(temp.startsWith("add assertion (poiSuggestion ItalianRestaurant NotInterestedInType "));
	}
}
