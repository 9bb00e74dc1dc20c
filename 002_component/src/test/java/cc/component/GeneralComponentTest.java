/*
 * Tests the conversational component for user 3 by building it from a personal ontology given as
 * command text, an optional one-answer packet and a conversation method. Each test then checks the
 * discourse for the user's concept: the command text in its new knowledge and the ids of the
 * questions still asked, in order. Some tests read the component's umko, newKnowledge and method
 * fields directly, and one captures what main prints.
 */
package cc.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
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

/** The general component's start, answers, edits, profile, calendar and changes. */
public class GeneralComponentTest {
  /**
   * Id 3 matches the concept name CCUser3 used in the packets and expected in the new knowledge.
   */
  private final CCUser user = new CCUser(3L);

  private static InputStream stream(String text) {
    // Null text stays null, which is how the tests with no stored answers build the component.
    return text == null ? null : new ByteArrayInputStream(text.getBytes());
  }

  private static InfoPacket packet(String question, String answer, String event) {
    ArrayList<Info> information = new ArrayList<>();
    information.add(new Info(new Concept(question), answer));
    // Every packet concerns CCUser3; the event is null except in the calendar test.
    return new InfoPacket(new Concept("CCUser3"), information, event);
  }

  private Discourse discourse(String personal, InfoPacket packet, ConversationMethod method) {
    return new UmkoConversationalComponent(user, stream(personal), packet, method)
      .getDiscourseForConcept(user.getUserConcept());
  }

  private static ArrayList<String> questions(Discourse d) {
    ArrayList<String> questions = new ArrayList<>();
    for (Sentence s : d.getSentences()) {
      questions.add(s.getQuestionConcept().getConceptId());
    }
    return questions;
  }

  @Test
  public void mainPrintsTheNewUsersQuestionsWithOptions() {
    // System.out is swapped for an autoflushing buffer and restored in finally, so a failing main
    // can't leave later tests printing into the buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      UmkoConversationalComponent.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // Each question is printed in quotes, and each option on its own line in quotes after a tab.
    assertEquals("Loading knowledge ...\nObtaining questions ...\n"
      + "\"What are you interested in?\"\n\t\"Food\"\n\t\"Museums\"\n\t\"Nature\"\n\t\"Music\"\n"
      + "\"How do you usually travel?\"\n\t\"Walking\"\n\t\"By bicycle\"\n\t\"By car\"\n"
      + "\t\"By public transport\"\n", printed.toString());
  }

  @Test
  public void answersBecomeAssertionsAndOnlyUnansweredQuestionsStay() {
    Discourse d = discourse(null, packet("InterestsQuestion", "rock climbing", null),
      ConversationMethod.ANSWER);
    // The answer "rock climbing" becomes the concept RockClimbing, words capitalised and joined,
    // and its nameString holds that joined form in quotes.
    assertEquals("add concept CCUser3\nadd assertion (CCUser CCUser3)\n"
      + "add concept RockClimbing\nadd assertion (nameString RockClimbing \"RockClimbing\")\n"
      + "add assertion (interests RockClimbing)\n", d.getNewKnowledge());
    // InterestsQuestion was just answered, so only TransportQuestion is still asked.
    assertEquals(Arrays.asList("TransportQuestion"), questions(d));
  }

  @Test
  public void editDeletesTheOldAnswersAndAssertsTheNew() {
    Discourse d = discourse("add assertion (interests Food)\nadd assertion (interests Music)\n",
      packet("InterestsQuestion", "Museum", null), ConversationMethod.EDIT);
    // The stored answers are deleted in reverse order, Music before Food, and only then is the new
    // one asserted.
    assertEquals("delete assertion (interests Music)\ndelete assertion (interests Food)\n"
      + "add assertion (interests Museum)\n", d.getNewKnowledge());
  }

  @Test
  public void profileListsUnansweredQuestionsWithTextAndOptions() {
    // Transport is already answered, so InterestsQuestion is the only sentence.
    Discourse d = discourse("add assertion (preferredTransport Car)\n", null, ConversationMethod.PROFILE);
    Sentence s = d.getSentences().get(0);
    assertEquals(Arrays.asList("InterestsQuestion"), questions(d));
    assertEquals("\"What are you interested in?\"", s.getNlRepresentation());
    assertEquals(4, s.getAnswerSuggestions().size());
    // Index 1 is the second option, matching the order main prints.
    assertEquals("\"Museums\"", s.getAnswerSuggestions().get(1).getNLName());
  }

  @Test
  public void calendarBindsTheAnswersToTheEventAndAsksTheRest() {
    Discourse d = discourse("add assertion (interests Food)\n",
      packet("EventTransportQuestion", "Car", "Dentist appointment"), ConversationMethod.CALENDAR);
    // Only the end is pinned; the event "Dentist appointment" becomes DentistAppointment in both
    // assertions.
    assertTrue(d.getNewKnowledge().endsWith("add assertion (calendarEvent DentistAppointment)\n"
      + "add assertion (eventTransport DentistAppointment Car)\n"));
    assertEquals(Arrays.asList("EventCompanionQuestion"), questions(d));
    // The event's own text is put into the question.
    assertEquals("\"Who will be with you at Dentist appointment?\"",
      d.getSentences().get(0).getNlRepresentation());
  }

  @Test
  public void changeAnswerReplacesTheStoredAnswer() {
    UmkoConversationalComponent c = new UmkoConversationalComponent(user,
      stream("add assertion (preferredTransport Car)\n"), null, ConversationMethod.PROFILE);
    c.changeAnswer(new Info(new Concept("TransportQuestion"), "Walking"));
    assertEquals(Arrays.asList("Walking"), UmkoUtils.query(c.umko, "(preferredTransport ?X)", "?X"));
    // The old answer is deleted before the new one is added.
    assertEquals("delete assertion (preferredTransport Car)\nadd assertion (preferredTransport Walking)\n",
      c.newKnowledge);

    // Here the concept keeps the $ as it joins the capitalised words, while its nameString keeps
    // the text as typed, in quotes.
    c.changeAnswer(new Info(new Concept("TransportQuestion"), "Taxi under $20"));
    assertEquals(Arrays.asList("TaxiUnder$20"), UmkoUtils.query(c.umko, "(preferredTransport ?X)", "?X"));
    assertEquals(Arrays.asList("\"Taxi under $20\""), UmkoUtils.query(c.umko, "(nameString TaxiUnder$20 ?X)", "?X"));
  }

  @Test
  public void personalOntologyIsReadAsCommandsSoAnsweredQuestionsAreNotAsked() {
    UmkoConversationalComponent c = new UmkoConversationalComponent(user,
      stream("add concept Chess\nadd assertion (interests Chess)\n"));
    c.method = ConversationMethod.PROFILE;
    assertEquals(Arrays.asList("TransportQuestion"), questions(c.getDiscourseForConcept(user.getUserConcept())));
  }
}
