package cc.component;

import cc.component.exceptions.ReasoningEngineAccessException;
import cc.component.types.CCUser;
import cc.component.types.Concept;
import cc.component.types.Discourse;
import cc.component.types.Info;
import cc.component.types.InfoPacket;
import cc.component.types.Sentence;
import cc.component.utils.UmkoUtils;
import cc.component.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.logging.Logger;

import si.ijs.umko.engine.Umko;
import si.ijs.umko.engine.kb.exceptions.UnknownConceptException;
import si.ijs.umko.engine.types.Statement;

/**
 * CC component ready to communicate with the Umko.
 */
public class UmkoConversationalComponent implements ConversationalComponent {

  private static Logger LOGGER = Logger.getLogger(UmkoConversationalComponent.class.getName());

  public Umko umko;

  /**
   * Static, so every instance shares it and each initializeForUser overwrites it; main reads
   * whatever the last constructed instance set.
   */
  private static Concept ccUser;

  /**
   * Log of every change made to the knowledge base, one newline-terminated line each ("add concept
   * X", "add assertion (...)", "delete assertion (...)"), handed to the Discourse.
   */
  public String newKnowledge = "";

  public InputStream personalOnt;

  public ConversationMethod method;

  public String eventID;

  /**
   * Constructs the CC component with a basic ontology based on a basic profile.
   *
   * @param user user
   */
  public UmkoConversationalComponent(CCUser user) {
    umko = new Umko();
    InputStream stream = getClass().getClassLoader().getResourceAsStream("ontology.k");
    try {
      umko.loadKnowledge(stream);
    } catch (Exception e) {
      // On failure the constructor returns before initializeForUser, leaving an engine without the
      // base ontology and the user unset.
      LOGGER.severe("Could not load personal knowledge.");
      return;
    }
    initializeForUser(user);
  }

  /**
   * Constructs the CC component with the already constructed ontology.
   *
   * @param user     user
   * @param ontology given personal ontology that has been already constructed
   */
  public UmkoConversationalComponent(CCUser user, InputStream ontology) {
    umko = new Umko();
    personalOnt = ontology;
    InputStream stream = getClass().getClassLoader().getResourceAsStream("ontology.k");
    try {
      umko.loadKnowledge(stream);
    } catch (Exception e) {
      LOGGER.severe("Could not load personal knowledge.");
      return;
    }
    initializeForUser(user);
  }

  /**
   * Constructs the CC component with the already constructed ontology and adds the information from the packet to the
   * ontology with regard to the method.
   *
   * @param user               user
   * @param ontology           given personal ontology that has been already constructed
   * @param infoPacket         information packet, containing the information, that is passed to the knowledge base
   * @param conversationMethod method for conversation (i.e. answer, edit answer, delete answer, calendar, user
   *                           profile update...)
   */
  public UmkoConversationalComponent(CCUser user, InputStream ontology, InfoPacket infoPacket,
                                     ConversationMethod conversationMethod) {
    umko = new Umko();
    personalOnt = ontology;
    method = conversationMethod;
    InputStream stream = getClass().getClassLoader().getResourceAsStream("ontology.k");
    try {
      umko.loadKnowledge(stream);
    } catch (Exception e) {
      LOGGER.severe("Could not load personal knowledge.");
      return;
    }
    initializeForUser(user);
    // A null packet, information list or method lands in the NullPointerException handler. An
    // empty list in EDIT, or a question ID with no questionUmkoL template, lands in the
    // IndexOutOfBounds handler; either way the remaining infos are skipped.
    try {
      eventID = infoPacket.getEventID();
      switch (conversationMethod) {
        case ANSWER:
          // TODO check if answer already exists?
          for (Info info : infoPacket.getInformation()) {
            assertAnswer(info);
          }
          break;
        case EDIT:
          // delete existing answers
          deleteOldAnswers(infoPacket.getInformation().get(0).getSentenceID());
          for (Info info : infoPacket.getInformation()) {
            assertAnswer(info);
          }
          break;
        case CALENDAR:
          // assert start NL sentence
          assertAnswer(new Info(new Concept("CalendarEventSentence"), eventID));
          // assert all the other info sentences
          for (Info info : infoPacket.getInformation()) {
            assertAnswer(info, new Concept(UmkoUtils.toCamelCase(eventID)));
          }
          break;
        default: // PROFILE, DELETE

          break;
      }
    } catch (NullPointerException e) {
      LOGGER.info("No answers were sent.");
    } catch (IndexOutOfBoundsException e) {
      LOGGER.severe("No info was sent.");
    }
  }

  private ArrayList<Sentence> getInterestSentences(Concept user) {
    ArrayList<Sentence> sentences = new ArrayList<>();

    try {
      // The current method is asserted as a fact so the ccInterestedIn rules can depend on it, and
      // it is retracted below. With method null, as the first two constructors leave it, the
      // exception is caught further down and an empty list comes back.
      umko.addAssertion(new Statement("(method " + method.toString() + ")"));
      // Both queries use the same pattern, so entry i of CCQuestion is paired with entry i of
      // UmkoLSentence; this holds only while both come back in the same binding order.
      ArrayList<String> CCQuestion = UmkoUtils.query(umko, "(ccInterestedIn ?CCQuestion ?UmkoLSentence)", "?CCQuestion");
      ArrayList<String> UmkoLSentence = UmkoUtils.query(umko, "(ccInterestedIn ?CCQuestion ?UmkoLSentence)", "?UmkoLSentence");

      switch (method) {
        case ANSWER:
        case PROFILE:
          for (int i = 0; i < CCQuestion.size(); i++) {
            ArrayList<String> existingAnswers = UmkoUtils.query(umko,
              UmkoLSentence.get(i).replaceAll("\"", ""), "?X");
            if (existingAnswers.size() == 0) {
              Sentence s = new Sentence(UmkoLSentence.get(i));
              s.setQuestionConcept(new Concept(CCQuestion.get(i)));
              sentences.add(s);
            }
          }
          break;
        case CALENDAR:
          for (int i = 0; i < CCQuestion.size(); i++) {
            ArrayList<String> existingAnswers = UmkoUtils.query(umko, UmkoLSentence.get(i).replaceAll("\"", "")
              .replace("?Y", UmkoUtils.toCamelCase(eventID)), "?X");
            if (existingAnswers.size() == 0) {
              Sentence s = new Sentence(UmkoLSentence.get(i));
              s.setQuestionConcept(new Concept(CCQuestion.get(i)));
              sentences.add(s);
            }
          }
          break;
        default: // EDIT, DELETE


          break;
      }
      umko.deleteAssertion(new Statement("(method " + method.toString() + ")"));
    } catch (ParseException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return sentences;
  }

  @Override
  public Discourse getDiscourseForConcept(Concept user) {
    ArrayList<Sentence> interests = getInterestSentences(user);

    Discourse discourse = new Discourse(user, interests, this.newKnowledge);

    this.SetNLToSentences(interests);
    this.SetAnswerOptionsToSent(interests);

    return discourse;
  }

  /**
   * Returns only the last sentence's suggestions, or null for an empty list; the useful effect is
   * setting suggestions on each sentence.
   */
  private ArrayList<Concept> SetAnswerOptionsToSent(ArrayList<Sentence> interests) {
    ArrayList<Concept> answers = null;

    for (Sentence sentence : interests) {
      answers = new ArrayList<>();
      Concept questionConcept = sentence.getQuestionConcept();

      ArrayList<String> feedbackSuggestions = UmkoUtils.query(umko,
        "(feedbackSuggestion " + questionConcept.toString() + " ?SUGGESTION)", 1);

      for (String feedbackSuggestion : feedbackSuggestions) {
        Concept concept = new Concept(feedbackSuggestion);
        try {
          // When the nameString query returns fewer than two entries, the concept's own name is
          // shown instead.
          concept.setNLName(UmkoUtils.query(umko,
            "(nameString " + concept.toString() + " ?X)").get(1));
        } catch (IndexOutOfBoundsException ex) {
          concept.setNLName(concept.toString());
        }
        answers.add(concept);
      }
      sentence.setAnswerSuggestions(answers);
    }
    return answers;
  }


  private ArrayList<String> SetNLToSentences(ArrayList<Sentence> interests) {
    ArrayList<String> nlSentences = new ArrayList<>();
    for (Sentence sentence : interests) {
      String mood = "Interrogative";
      Concept questionConcept = sentence.getQuestionConcept();
      ArrayList<String> nlSent = UmkoUtils.query(umko, "(nlRepresentation " +
          questionConcept.toString() + " " + mood + " ?NL ?EVENT)",
        "?NL");
      if (nlSent.size() >= 1) {
        // TODO do something else in order to get why what where when
        nlSentences.add(nlSent.get(0).replaceAll("EVENT", eventID));
        sentence.setNlRepresentation(nlSent.get(0).replaceAll("EVENT", eventID));
      }
    }
    return nlSentences;
  }

  /**
   * Assertion of an answer contained in info object. The ?X in the sentence represented in UmkoL will be replaced with
   * the given answer.
   *
   * @param info information, given as an answer
   */
  public String assertAnswer(Info info) {
    // find the sentence that is in UmkoL representation that needs to be added to knowledge
    String sent = UmkoUtils.query(umko,
      "(questionUmkoL " + info.getSentenceID() + " ?X)", 1).get(0);
    String answer = UmkoUtils.toCamelCase(info.getInformation());
    try {
      // first try adding know answer
      sent = sent.replace("?X", answer).replaceAll("\"\\( ", "\\(").
        replaceAll(" \\)\"", "\\)");
      umko.addAssertion(new Statement(sent));
      this.newKnowledge += "add assertion " + sent + "\n";
    } catch (UnknownConceptException ex) {
      LOGGER.info("Unknown concept, creating new one.");
      try {
        // create new concept name and new concept
        Concept newConcept = addConcept(answer);
        // re-add assertion with concept name
        sent = sent.replace(answer, newConcept.toString());
        umko.addAssertion(new Statement(sent));
        this.newKnowledge += "add assertion " + sent + "\n";
      } catch (ParseException e) {
        LOGGER.severe("Could not parse.");
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The possibly substituted sentence is returned even if no assertion was added.
    return sent;
  }

  /**
   * Assertion of an answer contained in info object. The ?X in the sentence represented in UmkoL will be replaced with
   * the given answer. Same as previous method but also takes into account the event id.
   *
   * @param info information, given as an answer
   */
  public String assertAnswer(Info info, Concept eventId) {
    // find the sentence that is in UmkoL representation that needs to be added to knowledge
    String sent = UmkoUtils.query(umko,
      "(questionUmkoL " + info.getSentenceID() + " ?X)", 1).get(0);
    String answer = UmkoUtils.toCamelCase(info.getInformation());
    try {
      // first try adding know answer
      sent = sent.replace("?X", answer).replaceAll("\"\\( ", "\\(").
        replaceAll(" \\)\"", "\\)");
      // ?Y is filled after ?X and after the quotes are stripped; the event concept is substituted
      // as given, without camel-casing.
      sent = sent.replace("?Y", eventId.toString());
      umko.addAssertion(new Statement(sent));
      this.newKnowledge += "add assertion " + sent + "\n";
    } catch (UnknownConceptException ex) {
      LOGGER.info("Unknown concept, creating new one.");
      try {
        // create new concept name and new concept
        Concept newConcept = addConcept(answer);
        // re-add assertion with concept name
        sent = sent.replace(answer, newConcept.toString());
        umko.addAssertion(new Statement(sent));
        this.newKnowledge += "add assertion " + sent + "\n";
      } catch (ParseException e) {
        LOGGER.severe("Could not parse.");
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (NullPointerException e) {
      LOGGER.info("No information is given.");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sent;
  }


  /**
   * Adds concept with a given name to the knowledge base.
   *
   * @param conceptName string of the concept name for adding
   */
  public Concept addConcept(String conceptName) {
    Concept newConcept = new Concept(UmkoUtils.toCamelCase(conceptName));
    newConcept.setNLName(conceptName);
    umko.executeCommand("add concept " + newConcept.toString());
    this.newKnowledge += "add concept " + newConcept + "\n";
    try {
      // The original, uncamel-cased text is kept as nameString so it can be shown as the concept's
      // natural-language name.
      umko.addAssertion(new Statement("(nameString " +
        newConcept.toString() + " \"" + Utils.removeQuotes(conceptName) + "\")"));
      this.newKnowledge += "add assertion " + "(nameString " +
        newConcept.toString() + " \"" + Utils.removeQuotes(conceptName) + "\")" + "\n";
    } catch (ParseException e) {
      LOGGER.severe("Could not parse.");
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return newConcept;
  }

  /**
   * Changes the answer in the knowledge base (removes the old one and adds the new one).
   *
   * @param info information about the question ID and new answer
   */
  public String changeAnswer(Info info) {
    String sent = UmkoUtils.query(umko,
      "(questionUmkoL " + info.getSentenceID() + " ?X)", 1).get(0);
    // first we need to strip unwated characters!
    sent = sent.replaceAll("\"\\( ", "\\(").
      replaceAll(" \\)\"", "\\)");
    // As in assertAnswer, the answer is camel-cased; it is put in literally.
    String answer = info.getInformation();
    String newSent = sent.replace("?X", UmkoUtils.toCamelCase(answer));
    try {
      // find which assertion we are changing, if there is one
      ArrayList<String> oldInputs = UmkoUtils.query(umko, sent, 1);
      if (!oldInputs.isEmpty()) {
        // replace the values with the current one
        String oldSent = sent.replace("?X", oldInputs.get(0));
        // delete it from UmkoL knowledge base
        umko.deleteAssertion(new Statement(oldSent));
        this.newKnowledge += "delete assertion " + oldSent + "\n";
      }
      // add new assertion
      umko.addAssertion(new Statement(newSent));
      this.newKnowledge += "add assertion " + newSent + "\n";
    } catch (UnknownConceptException ex) {
      LOGGER.info("Unknown concept, creating new one.");
      try {
        // create new concept name and new concept
        Concept newConcept = new Concept(UmkoUtils.toCamelCase(answer));
        newConcept.setNLName(answer);
        umko.executeCommand("add concept " + newConcept.toString());
        this.newKnowledge += "add concept " + newConcept + "\n";
        umko.addAssertion(new Statement("(nameString " + newConcept.toString()
          + " \"" + Utils.removeQuotes(answer) + "\")"));
        this.newKnowledge += "add assertion " + "(nameString " +
          newConcept.toString() + " \"" + Utils.removeQuotes(answer) + "\")" + "\n";
        // re-add assertion, which already holds the concept name
        umko.addAssertion(new Statement(newSent));
        this.newKnowledge += "add assertion " + newSent + "\n";
      } catch (ParseException e) {
        LOGGER.severe("Could not parse.");
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (ParseException e) {
      LOGGER.severe("Could not parse.");
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return newSent;
  }

  /**
   * Deletes old answers to questions from the knowledge base.
   *
   * @param questionID question ID in UmkoL
   */
  public void deleteOldAnswers(Concept questionID) {
    // find the question template in UmkoL in order to delete previous answers
    String sent = UmkoUtils.query(umko,
      "(questionUmkoL " + questionID + " ?X)", "?X").get(0);
    // Same unwrapping as in assertAnswer, leaving ?X free so the query returns every current
    // answer.
    sent = sent.replaceAll("\"\\( ", "\\(").replaceAll(" \\)\"", "\\)");
    // now find old answers
    ArrayList<String> answers = UmkoUtils.query(umko, sent, "?X");
    // delete old answers
    for (String answer : answers) {
      try {
        String assertion = sent.replace("?X", answer);
        umko.deleteAssertion(new Statement(assertion));
        this.newKnowledge += "delete assertion " + assertion + "\n";
      } catch (ParseException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Only for testing purposes.
   *
   * @param args does nothing
   */
  public static void main(String[] args) {

    System.out.println("Loading knowledge ...");
    UmkoConversationalComponent testC = new UmkoConversationalComponent(new CCUser(4L), null, null, ConversationMethod.PROFILE);

    System.out.println("Obtaining questions ...");

    Discourse d = testC.getDiscourseForConcept(ccUser);
    for (Sentence s : d.getSentences()) {
      System.out.println(s.getNlRepresentation());
      for (Concept sugg : s.getAnswerSuggestions()) {
        System.out.println("\t" + sugg.getNLName());
      }
    }
  }

  @Override
  public boolean initializeForUser(CCUser user) {
    ccUser = user.getUserConcept();
    // read personal knowledge
    try (BufferedReader br = new BufferedReader(new InputStreamReader(personalOnt))) {
      // Each line of the personal ontology is executed as one engine command.
      String line = br.readLine();
      while (line != null) {
        umko.executeCommand(line);
        line = br.readLine();
      }
      return true;
    } catch (NullPointerException e) {
      try {
        // user is yet unknown; add the concept and sentence to knowledge base
        umko.executeCommand("add concept " + ccUser.toString());
        this.newKnowledge += "add concept " + ccUser.toString() + "\n";
        umko.addAssertion(new Statement("(CCUser " + ccUser.toString() + ")"));
        this.newKnowledge += "add assertion (CCUser " + ccUser.toString() + ")\n";
      } catch (IOException e1) {
        e1.printStackTrace();
      } catch (ParseException e1) {
        e1.printStackTrace();
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Returns true on every path, including after a failed command.
    return true;
  }

  @Override
  public void createNewUser(CCUser user) throws ReasoningEngineAccessException {

  }

  public enum ConversationMethod {
    ANSWER, EDIT, PROFILE, DELETE, CALENDAR
  }

}
