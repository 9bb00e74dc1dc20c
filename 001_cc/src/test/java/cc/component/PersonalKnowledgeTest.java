/*
 * Checks that Utils.writeToOnt appends knowledge to per-user files and that a component built from
 * those files starts where the last one stopped. The first test works in the class path root,
 * where CCUser10Ontology.k holds personal knowledge and CCUser10Temp.k holds temporary knowledge.
 * The second test copies the compiled classes into a folder named eu and loads them with a loader
 * that reports no class path root, which reaches the fallback that creates an ontologies folder.
 */
package cc.component;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cc.component.UmkoConversationalComponent.ConversationMethod;
import cc.component.UmkoConversationalComponent.Ontology;
import cc.component.types.CCUser;
import cc.component.types.Discourse;
import cc.component.utils.Utils;

/** Personal knowledge is written to the user's files and read back by the next component. */
public class PersonalKnowledgeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writeToOntAppendsAndTheNextComponentStartsFromIt() throws Exception {
		CCUser user = new CCUser(10L);
		ClassLoader loader = UmkoConversationalComponent.class.getClassLoader();
		File root = new File(loader.getResource("").toURI());
		File personal = new File(root, "CCUser10Ontology.k");
		File temp = new File(root, "CCUser10Temp.k");
		// Both files are deleted first because writeToOnt appends, so text left by earlier runs
		// would break the exact comparisons below.
		personal.delete();
		temp.delete();

		// With no streams and no packet, PROFILE for a new user only adds the user concept and
		// asserts it as a CCUser, and it asks both profile questions.
		Discourse first = new UmkoConversationalComponent(user, null, null, null,
				ConversationMethod.PROFILE).getDiscourseForConcept(user.getUserConcept());
		assertEquals("add concept CCUser10\nadd assertion (CCUser CCUser10)\n", first.getNewKnowledge());
		assertEquals(2, first.getSentences().size());

		Utils.writeToOnt(user, first.getNewKnowledge(), Ontology.PERSONAL);
		Utils.writeToOnt(user, "add assertion (interests Museum)\n", Ontology.PERSONAL);
		Utils.writeToOnt(user, "add assertion (preferredTransport Car)\n", Ontology.TEMP);
		// The two PERSONAL writes appear in the personal file in call order, and the TEMP write
		// goes only to the temp file.
		assertEquals("add concept CCUser10\nadd assertion (CCUser CCUser10)\n"
				+ "add assertion (interests Museum)\n", new String(Files.readAllBytes(personal.toPath())));
		assertEquals("add assertion (preferredTransport Car)\n",
				new String(Files.readAllBytes(temp.toPath())));

		try (InputStream p = loader.getResourceAsStream("CCUser10Ontology.k");
				InputStream t = loader.getResourceAsStream("CCUser10Temp.k")) {
			// The personal stream supplies the interests answer and the temp stream the transport
			// answer, so the next component adds nothing and asks no question.
			Discourse next = new UmkoConversationalComponent(user, p, t, null,
					ConversationMethod.PROFILE).getDiscourseForConcept(user.getUserConcept());
			assertEquals("", next.getNewKnowledge());
			assertEquals(0, next.getSentences().size());
		}
	}

	@Test
	public void withNoClassPathRootWriteToOntMakesTheOntologiesFolder() throws Exception {
		// the classes in a folder "eu", from a loader that finds no class path root; the last
		// fallback names its new folder by replacing "eu" in the classes' path
		Path classes = Paths.get(Utils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path eu = folder.getRoot().toPath().resolve("eu");
		try (Stream<Path> files = Files.walk(classes)) {
			// Files.walk visits each folder before its contents, and copying a folder creates it
			// empty, so every target folder exists before its files are copied.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, eu.resolve(classes.relativize(file).toString()));
			}
		}
		// The platform loader is the parent, so the classes load from the copy rather than the
		// test's class path. getResource("") returns null to mimic a loader with no class path
		// root.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { eu.toUri().toURL() },
				ClassLoader.getPlatformClassLoader()) {
			@Override
			public URL getResource(String name) {
				return name.isEmpty() ? null : super.getResource(name);
			}
		}) {
			Class<?> user = loader.loadClass("cc.component.types.CCUser");
			Class<?> ontology = loader.loadClass("cc.component.UmkoConversationalComponent$Ontology");
			// Reflection is needed because the copied CCUser, Ontology and Utils are different
			// classes from the ones this test was compiled against.
			Object written = loader.loadClass("cc.component.utils.Utils")
					.getMethod("writeToOnt", user, String.class, ontology)
					.invoke(null, user.getConstructor(long.class).newInstance(13L),
							"add assertion (interests Museum)\n", ontology.getField("PERSONAL").get(null));
			assertEquals("Successfully written.", written);
		}
		// The fallback replaces "eu" in the classes' path with "ontologies", so the file lands in
		// a sibling folder of the copy.
		assertEquals("add assertion (interests Museum)\n", new String(Files.readAllBytes(
				folder.getRoot().toPath().resolve("ontologies/CCUser13Ontology.k"))));
	}
}
