/*
 * Runs one turn of a conversation with a user on top of a Umko knowledge engine. A constructor
 * loads three bundled knowledge files and the user's personal and temporary transcripts, then
 * records the answers in an InfoPacket according to the ConversationMethod. getDiscourseForConcept
 * then asks the engine which question comes next, fills in its natural-language text and answer
 * options, and returns a Discourse holding the command logs newKnowledge and temp for the caller
 * to persist. Most per-turn state (interest, eventID, venue, token, position, route, onRoute,
 * categoriesM) is static, so it is shared by every instance, and the constructor must run before
 * getDiscourseForConcept. Venue lookups post to the server at MobisServer through httpService.
 */
package cc.component;

import cc.component.exceptions.ReasoningEngineAccessException;
import cc.component.types.CCUser;
import cc.component.types.Concept;
import cc.component.types.Discourse;
import cc.component.types.GoogleCalendarRecord;
import cc.component.types.Info;
import cc.component.types.InfoPacket;
import cc.component.types.MobisVenue;
import cc.component.types.Sentence;
import cc.component.utils.UmkoUtils;
import cc.component.utils.Utils;
import cc.component.utils.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import sevices.httpService;

import si.ijs.umko.engine.Umko;
import si.ijs.umko.engine.kb.exceptions.UnknownConceptException;
import si.ijs.umko.engine.types.Statement;

/**
 * One instance serves one turn: the constructor writes the turn's input into the engine and into
 * static fields, and getDiscourseForConcept reads them back to choose the next sentence.
 */
public class UmkoConversationalComponent implements ConversationalComponent {

	private static Logger LOGGER = Logger.getLogger(UmkoConversationalComponent.class.getName());

	/**
	 * Each instance has its own engine. All bundled, personal and temporary knowledge and every
	 * answer of the turn is asserted into it.
	 */
	public Umko umko = new Umko();

	/**
	 * Overwritten by every initializeForUser call; main passes it to getDiscourseForConcept.
	 */
	private static Concept ccUser;

	/**
	 * Log of "add concept", "add assertion" and "delete assertion" commands meant for the personal
	 * ontology. It is handed to the Discourse and written out by Utils.writeToOnt. Being static,
	 * it keeps growing across instances until initializeParameters or the caller resets it.
	 */
	public static String newKnowledge = "";
	/**
	 * Same kind of command log as newKnowledge, filled by assertAnswerToTemp and assertToTemp and
	 * written to the TEMP ontology.
	 */
	public static String temp = "";

	public InputStream tempOnt;

	/**
	 * Values must match the step names that UmkoUtils.getLatestStep returns, because
	 * getInterestSentences passes that string to CalendarStage.valueOf to pick a branch.
	 */
	public enum CalendarStage {
		ROUTE, STARTCONV, PICK
	};

	/**
	 * Step names for SUGGESTIONS mode, read through InterestLevel.valueOf. NEWTOPIC falls through
	 * to STARTCONV in getInterestSentences.
	 */
	public enum InterestLevel {
		DETAILS, SIMILAR, NEWTOPIC, STARTCONV, PICK
	};

	/**
	 * Decides what the full constructor records and which branch getInterestSentences takes. Its
	 * name is also asserted as "(method NAME)", so knowledge rules can depend on it. PROFILE and
	 * DELETE have no case in the constructor, so nothing is recorded for them.
	 */
	public enum ConversationMethod {
		ANSWER, EDIT, PROFILE, DELETE, CALENDAR, SUGGESTIONS
	};

	public ConversationMethod method;

	/**
	 * Chooses the target file for Utils.writeToOnt in main: PERSONAL receives newKnowledge and
	 * TEMP receives temp.
	 */
	public enum Ontology {
		PERSONAL, TEMP
	};

	/**
	 * routePreference is upper-cased and passed to valueOf. The string "null", stored when the
	 * packet has no preference, therefore maps to NULL instead of throwing.
	 */
	public enum RoutePreference {
		LEISURE, TOURISTIC, NULL
	};

	/**
	 * Its meaning depends on the mode. In CALENDAR it holds the appointment id. In SUGGESTIONS it
	 * holds the name of the current venue, copied from venue.getName(). It replaces EVENT in
	 * question text and is stored on each Sentence, so the next turn's packet can send it back.
	 */
	public static String eventID;

	/**
	 * Host and port given to every httpService.sendPostVenues call.
	 */
	public static String MobisServer = "localhost:8080";

	/**
	 * Concept name of the current topic. It is the key into categoriesM when looking up a venue
	 * category, and it is set to null once a topic runs out.
	 */
	public static String interest;

	/**
	 * Either "ROUTE" or "SPOT", set by initializeRouteLocData. SUGGESTIONS mode asserts it as
	 * "(method ROUTE)" or "(method SPOT)".
	 */
	public static String location;
	/**
	 * token, position, route and onRoute are sent unchanged with each venue request. Only
	 * initializeRouteLocData and the CALENDAR branch set them.
	 */
	public static String token;
	public static String position;
	public static String route;
	public static boolean onRoute;

	/**
	 * The venue suggested in this turn. When no sentence is produced, getDiscourseForConcept
	 * attaches it to the Discourse.
	 */
	public static MobisVenue venue;
	/**
	 * Text built by getVenueDetails. It replaces FACTS in sentences and answer options.
	 */
	public static String details;

	/**
	 * Maps interest concept names to category names. getVenue, getVenuesList and
	 * initializeRouteLocData load it. getVenueNewTopic and getSimilarVenue read it without loading
	 * it, so one of the loaders must run first.
	 */
	public static HashMap<String, String> categoriesM;

	/**
	 * Previous calendar appointment. Its id pairs with eventID in gap facts, and its title and
	 * location replace PREVIOUS in answer options.
	 */
	public GoogleCalendarRecord prAppointment;
	public GoogleCalendarRecord appointment;
	/**
	 * Filled only in the CALENDAR ROUTE stage after a BigTimeExcessQuestion.
	 * attachVenuesToSuggestions turns it into answer options.
	 */
	public ArrayList<MobisVenue> venuesList;
	/**
	 * Free time left between two appointments after travel, computed in the ROUTE stage. It
	 * replaces EXCESS in question text.
	 */
	public int excessOfTime;
	/**
	 * The venue name the user chose in answer to BigTimeExcessQuestion. The CALENDAR PICK stage
	 * uses it to find that venue.
	 */
	public String pick;
	public String routePreference;

	/**
	 * Loads the three bundled knowledge files and binds the user without any personal transcript.
	 * If any load fails, the user is never bound (ccUser is not set).
	 */
	public UmkoConversationalComponent(CCUser user) {
		InputStream streamFs = this.getClass().getClassLoader()
				.getResourceAsStream("foursquareOntology_real.k");
		InputStream streamC = this.getClass().getClassLoader()
				.getResourceAsStream("categoriesOntology.k");
		InputStream streamG = this.getClass().getClassLoader()
				.getResourceAsStream("ontology.k");
		// The three loads share one try, so the first failure skips the files after it.
		try {
			this.umko.loadKnowledge(streamFs);
			this.umko.loadKnowledge(streamC);
			this.umko.loadKnowledge(streamG);
		} catch (Exception e) {
			LOGGER.severe("Could not load personal knowledge.");
			return;
		}
		this.initializeForUser(user);
	}

	/**
	 * Same as the first constructor, but the user's personal ontology stream is also loaded
	 * through initializeForUser(user, _personalOnt).
	 */
	public UmkoConversationalComponent(CCUser user, InputStream _personalOnt) {
		InputStream streamFs = this.getClass().getClassLoader()
				.getResourceAsStream("foursquareOntology_real.k");
		InputStream streamC = this.getClass().getClassLoader()
				.getResourceAsStream("categoriesOntology.k");
		InputStream streamG = this.getClass().getClassLoader()
				.getResourceAsStream("ontology.k");
		try {
			this.umko.loadKnowledge(streamFs);
			this.umko.loadKnowledge(streamC);
			this.umko.loadKnowledge(streamG);
		} catch (Exception e) {
			LOGGER.severe("Could not load personal knowledge.");
			return;
		}
		this.initializeForUser(user, _personalOnt);
	}
	
	/**
	 * Clears the static per-turn fields so values left by an earlier instance in the same JVM do
	 * not leak into this turn. token, onRoute and categoriesM are not reset here, and only the
	 * full constructor calls it.
	 */
	private static void initializeParameters(){
		newKnowledge = "";
		temp = "";
		eventID = "";
		interest = "";
		location = "";
		position = "";
		route = "";
		venue = new MobisVenue();
		details = "";
	}

	/**
	 * Full turn constructor. It resets statics, loads each bundled file with its own error
	 * message, loads the personal and temporary transcripts, and then records the packet's content
	 * according to Cmethod.
	 */
	public UmkoConversationalComponent(CCUser user, InputStream _personalOnt,
			InputStream _temp, InfoPacket infoPacket, ConversationMethod Cmethod) {
		initializeParameters();
		this.method = Cmethod;
		InputStream streamFs = this.getClass().getClassLoader()
				.getResourceAsStream("foursquareOntology_real.k");
		InputStream streamC = this.getClass().getClassLoader()
				.getResourceAsStream("categoriesOntology.k");
		InputStream streamG = this.getClass().getClassLoader()
				.getResourceAsStream("ontology.k");
		try {
			this.umko.loadKnowledge(streamFs);
		} catch (Exception e) {
			LOGGER.severe("Could not load Foursquare knowledge.");
			return;
		}
		try {
			this.umko.loadKnowledge(streamC);
		} catch (Exception e) {
			LOGGER.severe("Could not load Fourquare categories knowledge.");
			e.printStackTrace();
			return;
		}
		try {
			this.umko.loadKnowledge(streamG);
		} catch (Exception e) {
			LOGGER.severe("Could not load general Mobis knowledge.");
			return;
		}
		// Transcripts are loaded before any answer is asserted, because earlier facts have to be
		// present when the new answers and the later step queries run against the engine.
		this.initializeForUser(user, _personalOnt, _temp);
		try {
			switch (Cmethod) {
			// Each answer is written to the engine and logged to newKnowledge for the personal
			// ontology.
			case ANSWER:
				for (Info info : infoPacket.getInformation()) {
					this.assertAnswer(info);
				}
				break;
			// All existing answers to the first Info's question are deleted before the new ones
			// are asserted, so every Info in an EDIT packet is treated as an answer to that same
			// question. An empty list throws IndexOutOfBoundsException, which the outer catch
			// logs.
			case EDIT:
				deleteOldAnswers(infoPacket.getInformation().get(0)
						.getSentenceID());
				for (Info info : infoPacket.getInformation()) {
					this.assertAnswer(info);
				}
				break;
			// When the packet carries an appointment and answers, each answer becomes a
			// timestamped temp fact. A NullPointerException anywhere in this block (for example,
			// no appointment or no information) is handled as the start of a conversation about
			// the event.
			case CALENDAR:
				try {
					appointment = infoPacket.getAppointment();
					token = infoPacket.getUserToken();
					eventID = String.valueOf(appointment.getId());
					prAppointment = infoPacket.getPreviousAppointment();
					for (Info info : infoPacket.getInformation()) {
						// For example, eventID 42 and previous id 41 assert "(connectRoutes 42 41
						// <current time>)" through assertToTemp.
						if (info.getSentenceID().getConceptId().toString()
								.equals("ConnectRoutesQuestion")) {
							String[] gapConcepts = { "connectRoutes", eventID,
									String.valueOf(prAppointment.getId()) };
							assertToTemp(gapConcepts);
						} else if (info
								.getSentenceID()
								.getConceptId()
								.toString()
								.equals("BigTimeExcessQuestion")) {
							// Fixes the topic to Food and keeps the chosen venue name for the PICK
							// stage.
							this.interest = "Food";
							String[] gapConcepts = { "bigTimeExcess", eventID,
									"Food" };
							assertToTemp(gapConcepts);
							this.pick = info.getInformation();
						}
					}
					// A missing route is tolerated here; the answers already recorded stay in
					// place.
					try {
						route = infoPacket.getRouteJSON();
					} catch (NullPointerException ex) {
						ex.printStackTrace();
					}
				} catch (NullPointerException ex) {
					// Start-of-conversation path: both appointments are recorded as
					// CalendarEventSentence answers, and a STARTCONV step is asserted.
					// getLatestStep later reads that step back, so the next getInterestSentences
					// call lands in the STARTCONV stage.
					assertAnswerToTemp(new Info(new Concept(
							"CalendarEventSentence"),
							eventID));
					assertAnswerToTemp(new Info(new Concept(
							"CalendarEventSentence"),
							String.valueOf(prAppointment.getId())));
					// With eventID 42 this builds "(calendarStep 42 STARTCONV <current time>)".
					String sent = "(calendarStep "
							+ eventID + " STARTCONV "
							+ Utils.getCurrentTime() + ")";
					try {
						umko.addAssertion(new Statement(sent));

					} catch (ParseException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					LOGGER.log(Level.INFO,
							"Assertion was added to Umko: {0}", sent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// With answers present, each one is asserted to temp with the conversation topic
			// filling ?Y. The topic becomes the current interest, and the route and position data
			// are copied from the packet.
			case SUGGESTIONS:
				try {
					eventID = infoPacket.getEventID();
					routePreference = infoPacket.getRoutePreference();
					if (routePreference == null) {
						// Keeps RoutePreference.valueOf(routePreference.toUpperCase()) working
						// later, where it yields NULL.
						routePreference = "null";
					}
					for (Info info : infoPacket.getInformation()) {
						assertAnswerToTemp(info, infoPacket.getConvTopic());
					}
					interest = infoPacket.getConvTopic().toString();
					initializeRouteLocData(infoPacket);
				} catch (NullPointerException e) {
					// no answers given: start with the highest rated interest
					try {
						// In the start path the topic is the user's highest-rated interest, and a
						// suggestionStep STARTCONV fact is asserted for it.
						interest = UmkoUtils.getHighestRatedInterest(umko);
						umko.addAssertion(new Statement("(suggestionStep " + interest
								+ " STARTCONV " + Utils.getCurrentTime() + ")"));
						initializeRouteLocData(infoPacket);
						// eventID still holds the packet's event id here. If that is null,
						// getVenue returns the first venue of the category. The name of the chosen
						// venue then becomes eventID.
						venue = getVenue(interest, eventID);
						eventID = venue.getName();
					} catch (ParseException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					LOGGER.info("No answers were sent. STARTCONV mode is selected.");
				} catch (IndexOutOfBoundsException e) {
					LOGGER.severe("No info was sent.");
				}
				break;
			}
		} catch (NullPointerException e) {
			LOGGER.info("No answers were sent.");
		} catch (IndexOutOfBoundsException e) {
			LOGGER.severe("No info was sent.");
		}

	}

	/**
	 * Builds the sentences to ask next. It first asserts the current method so rules can react to
	 * it, then branches on the method. Every exception is caught and logged, so a failure returns
	 * whatever sentences were collected so far, often an empty list.
	 */
	private ArrayList<Sentence> getInterestSentences(Concept _user) {

		ArrayList<Sentence> sentences = new ArrayList<Sentence>();

		try {
			String query = null;
			String umkoLS = null;

			ArrayList<String> CCQ = new ArrayList<String>();
			ArrayList<String> UmkoLS = new ArrayList<String>();

			umko.addAssertion(new Statement("(method "
					+ this.method.toString() + ")"));

			switch (this.method) {

			case ANSWER:
			case PROFILE:
				// Both queries use the same pattern, and position i in each result is treated as
				// one question/sentence pair. This relies on both queries returning their matches
				// in the same order.
				CCQ = UmkoUtils.query(umko,
								"(ccInterestedIn ?CCQuestion ?UmkoLSentence)",
								"?CCQuestion");
				UmkoLS = UmkoUtils.query(umko,
								"(ccInterestedIn ?CCQuestion ?UmkoLSentence)",
								"?UmkoLSentence");
				for (int i = 0; i < CCQ.size(); i++) {
					// Each sentence template, with its quotes stripped, is run as a query for ?X.
					// Only templates with no matching answer (result size 0) become sentences, so
					// questions already answered are skipped.
					query = UmkoLS.get(i).replaceAll("\"", "");
					ArrayList<String> existingAnswers = UmkoUtils.query(
							umko, query, "?X");
					if (existingAnswers.size() == 0) {
						Sentence s = new Sentence(UmkoLS.get(i));
						s.setQuestionConcept(new Concept(CCQ.get(i)));
						sentences.add(s);
					}
				}
				break;
				
			case CALENDAR:
				String nextStep = null;
				try {
					// The latest step stored for this event chooses the stage. If none is found,
					// nextStep stays null, and CalendarStage.valueOf(null) throws
					// NullPointerException, which the method-level catch logs before returning an
					// empty list.
					nextStep = UmkoUtils.getLatestStep(
							umko, eventID, method);
					LOGGER.log(Level.INFO, "Next step: {0}",
							nextStep);
				} catch (IndexOutOfBoundsException ex) {
					LOGGER.log(Level.SEVERE,
							"No info about next step.");
					ex.printStackTrace();
				}
				CalendarStage calStage = CalendarStage.valueOf(nextStep);
				switch (calStage) {
				case ROUTE:
					// Travel time along the route is subtracted from the stored gap. For example,
					// a gap of 90 and a travel time of 25 give excessOfTime 65, asserted as
					// "(excessOfTime 42 41 65)".
					long timeOftravel = Utils.timeOfTravel(route);
					try {
						query = "(gapBetweenAppointments "
								+ eventID + " " + prAppointment.getId() + " ?GAP ?TIME)";
						String gap = UmkoUtils.query(umko, query, "?GAP").get(0);
						int g = Integer.valueOf(gap);
						this.excessOfTime = g - (int)timeOftravel;
						String excessOfTimeClass = "(excessOfTime "
								+ eventID + " " + prAppointment.getId() + " " + excessOfTime + ")";
						umko.addAssertion(new Statement(excessOfTimeClass));
						// The engine's latest CC question for this method decides which sentence
						// is asked. Asserting the excessOfTime fact just before lets the knowledge
						// rules base that question on the size of the excess.
						String ccQ = UmkoUtils.getLatestCCQuestion(umko, this.method);
						query = "(ccInterestedIn " + ccQ
							+ " ?UmkoLSentence)";
						UmkoLS = UmkoUtils.query(umko, query, "?UmkoLSentence");
						try {
							umkoLS = UmkoLS.get(0);
						} catch (IndexOutOfBoundsException ex) {
							LOGGER.log(Level.SEVERE,
									"No CC Question and UmkoL Sentence.");
						}
						// For a big excess, Food venues along the route are fetched, so the answer
						// options can list them through ListOfPOIs.
						if (ccQ.equalsIgnoreCase("BigTimeExcessQuestion")) {
							interest = "Food";
							onRoute = true;
							eventID = null;
							venuesList = getVenuesList(interest);
							LOGGER.log(Level.INFO,"Venues were found. First one is: {0}", venuesList.get(0));
						} else if (ccQ.equalsIgnoreCase("MediumTimeExcessQuestion")) {
							;
						} else if (ccQ.equalsIgnoreCase("NotEnoughTimeSentence")) {
							;
						} else if (ccQ.equalsIgnoreCase("SmallTimeExcessSentence")) {
							;
						}
						sentences.add(setSentenceDetails(umkoLS, ccQ));
					} catch (IndexOutOfBoundsException ex){
						ex.printStackTrace();
					}
					break;

				// The gap between the end of the previous appointment and the start of the current
				// one is stored as a timestamped temp fact. The engine's latest CC question then
				// selects the opening sentence.
				case STARTCONV:
					long gap = Utils.compareTimes(appointment.getDateStart(), prAppointment.getDateEnd());
					String[] gapConcepts = { "gapBetweenAppointments", eventID,
							String.valueOf(prAppointment.getId()), String.valueOf(gap) };
					assertToTemp(gapConcepts);
					String ccQ = UmkoUtils.getLatestCCQuestion(umko, this.method);
					query = "(ccInterestedIn " + ccQ
							+ " ?UmkoLSentence)";
					UmkoLS = UmkoUtils.query(umko, query, "?UmkoLSentence");
					try {
						umkoLS = UmkoLS.get(0);
					} catch (IndexOutOfBoundsException ex) {
						LOGGER.log(Level.SEVERE,
								"No CC Question and UmkoL Sentence.");
					}
					sentences.add(setSentenceDetails(umkoLS, ccQ));
					break;
					
				// Fetches the venue named by the user's pick. umkoLS is null and no sentence is
				// added, so getDiscourseForConcept returns the venue itself.
				case PICK:
					onRoute = true;
					eventID = null;
					umkoLS = null;
					venue = getVenue(interest, pick);
					interest = null;
					break;
				}
				break;

			// Asserts the location as "(method ROUTE)" or "(method SPOT)" so the choice of the
			// latest CC question can depend on it.
			case SUGGESTIONS:
				nextStep = null;
				umko.addAssertion(new Statement("(method " + location + ")"));
				String ccQ = UmkoUtils.getLatestCCQuestion(umko, this.method);
				query = "(ccInterestedIn " + ccQ
						+ " ?UmkoLSentence)";
				UmkoLS = UmkoUtils.query(umko, query, "?UmkoLSentence");
				try {
					umkoLS = UmkoLS.get(0);
				} catch (IndexOutOfBoundsException ex) {
					LOGGER.log(Level.SEVERE,
							"No CC Question and UmkoL Sentence.");
				}
				try {
					// The latest step stored for the current interest decides what happens next.
					// If none exists, the InterestsQuestion sentence is returned, and the break
					// leaves the SUGGESTIONS case without choosing a venue.
					nextStep = UmkoUtils.getLatestStep(
							umko, interest, method);
					LOGGER.log(Level.INFO, "Next step: {0}",
							nextStep);
				} catch (IndexOutOfBoundsException ex) {
					LOGGER.log(Level.SEVERE,
							"No info about next step.");
					ccQ = "InterestsQuestion";
					query = "(questionUmkoL " + ccQ
							+ " ?UmkoLSentence)";
					umkoLS = UmkoUtils.query(umko, query, "?UmkoLSentence").get(
							0);
					sentences.add(setSentenceDetails(umkoLS, ccQ));
					break;
				}
				// The step name must equal an InterestLevel constant. Any other string throws
				// IllegalArgumentException, which the method-level catch logs.
				InterestLevel interestLevel = InterestLevel.valueOf(nextStep);
				switch (interestLevel) {
				case DETAILS:
					// The user asked for more, so the interest's rating goes up and the current
					// venue's description becomes the details text.
					this.details = getVenueDetails(umko);
					break;
				case SIMILAR:
					// Tries the next venue of the same category. On failure, each supercategory
					// found through genls is tried in turn. The loop stops at the first one that
					// yields a venue, leaving interest set to that category.
					try {
						this.venue = getSimilarVenue(interest);
					} catch (IndexOutOfBoundsException e) {
						LOGGER.log(
								Level.SEVERE,
								"There was no similar suggestion for {0} found on Foursquare. Trying supcategory ...",
								interest);
						query = "(genls " + interest + " ?CAT)";
						ArrayList<String> supCat = UmkoUtils.query(umko,
								query, "?CAT");
						for (String cat : supCat) {
							interest = cat;
							try {
								this.venue = getSimilarVenue(interest);
								break;
							} catch (IndexOutOfBoundsException e2) {
								LOGGER.log(
										Level.SEVERE,
										"There was no similar suggestion for {0} found on Foursquare. Trying another supcategory ...",
										interest);
								interest = null;
							}
						}
						// interest is null only if every supercategory failed. If genls returns
						// nothing, interest keeps its old value and venue is left unchanged.
						if (interest == null) {
							LOGGER.log(
									Level.SEVERE,
									"There was no similar suggestion for {0} found on Foursquare. Trying new topic ...",
									interest);
							this.venue = getVenueNewTopic();
						}
					}
					break;
				case NEWTOPIC:
					// Rejecting the topic lowers its rating by one. The missing break is
					// deliberate, so the code continues into STARTCONV and chooses a new interest.
					UmkoUtils.changeRating(umko, interest, -1);
					// falls through: pick a new interest
				case STARTCONV:
					// Interests are walked in the order given for the route preference, and the
					// first one not yet discussed is taken. If the list is empty or all have been
					// discussed, alreadyDiscussed stays true.
					ArrayList<String> orderedInt = UmkoUtils.getOrderedInt(umko,
							RoutePreference.valueOf(routePreference
									.toUpperCase()));
					boolean alreadyDiscussed = true;
					for (String inte : orderedInt) {
						alreadyDiscussed = UmkoUtils.alreadyDiscussed(umko,
								inte);
						if (!alreadyDiscussed) {
							interest = inte;
							LOGGER.log(Level.INFO, "New interest: {0}", inte);
							break;
						}
					}
					if (alreadyDiscussed) {
						LOGGER.log(Level.INFO, "No new interest is found!");
						interest = null;
						this.venue = getVenueNewTopic();
					} else {
						this.venue = getVenueNewTopic();
						// getVenueNewTopic gives a venue with a null name when its category has no
						// venues. The loop then moves to the next interest in the ordered list.
						// For example, with [A, B, C] and interest B it tries C. With interest C
						// the index 3 throws IndexOutOfBoundsException, interest becomes null and
						// the loop stops. These later picks are not checked against
						// alreadyDiscussed.
						while (this.venue != null && this.venue.getName() == null) {
							LOGGER.log(Level.INFO,
									"No venue is found for category: {0}",
									interest);
							orderedInt = UmkoUtils.getOrderedInt(umko,
									RoutePreference.valueOf(routePreference
											.toUpperCase()));
							try {
								interest = orderedInt.get(orderedInt
										.indexOf(interest) + 1);
								LOGGER.log(Level.INFO, "New interest: {0}",
										interest);
							} catch (IndexOutOfBoundsException e) {
								LOGGER.log(Level.INFO,
										"No more interests are available");
								interest = null;
								this.venue = getVenueNewTopic();
								break;
							}
							this.venue = getVenueNewTopic();
						}
					}
					break;
					
				case PICK:
					// Fetches the venue named by eventID. umkoLS is cleared, so no sentence is
					// produced and the venue is returned in the Discourse.
					umkoLS = null;
					venue = getVenue(interest, eventID);
					interest = null;
					break;
				}
				// The venue's name becomes eventID for the next turn. A null venue instead falls
				// back to asking the InterestsQuestion sentence.
				try {
					eventID = this.venue.getName();
				} catch (NullPointerException e2) {
					ccQ = "InterestsQuestion";
					query = "(questionUmkoL "
							+ ccQ + " ?UmkoLSentence)";
					umkoLS = UmkoUtils.query(umko, query,
							"?UmkoLSentence").get(0);
				}
				if (umkoLS != null) {
					sentences.add(setSentenceDetails(umkoLS, ccQ));
				}
				break;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sentences;
	}

	/**
	 * Raises the current interest's rating by one, fetches the venue named by eventID again, and
	 * builds text such as "Name is a Description and is located in Address.".
	 */
	private static String getVenueDetails(Umko umko) {
		UmkoUtils.changeRating(umko, interest, 1);
		venue = getVenue(interest, eventID);
		details = venue.getName() + " is a " + venue.getDescription()
				+" and is located in " + venue.getAddress() + ".";
		return details;
	}

	/**
	 * Wraps a sentence with its question concept and the current eventID. The topic comes from the
	 * camel-cased name of the venue's first category. If the venue or its categories are null, the
	 * topic falls back to the current interest.
	 */
	private static Sentence setSentenceDetails(String UmkoLSentence,
			String CCQuestion) {
		Sentence s = new Sentence(UmkoLSentence);
		s.setQuestionConcept(new Concept(CCQuestion));
		try {
			s.setTopic(new Concept(UmkoUtils.toCamelCase(venue.getCategories()
					.get(0).getName())));
		} catch (NullPointerException e) {
			LOGGER.log(Level.SEVERE, "No interest selected.");
			s.setTopic(new Concept(interest));
		}
		s.setEventID(eventID);
		return s;
	}

	@Override
	public Discourse getDiscourseForConcept(Concept _user) {

		// This must run first: it asserts into the engine and sets the statics (details, eventID,
		// excessOfTime, venue) that the two steps below read.
		ArrayList<Sentence> interests = this.getInterestSentences(_user);

		// The Discourse receives the logs as they stand now, and strings are immutable, so later
		// appends are not part of it. The sentences filled in below are the same objects passed
		// here.
		Discourse discourse = new Discourse(_user, interests, newKnowledge,
				temp);

		SetNLToSentences(interests);

		SetAnswerOptionsToSent(interests);
		
		// A non-empty result means a question is asked. An empty one means the answer to the user
		// is the venue itself, as in the PICK stages.
		if (interests.isEmpty()){
			discourse.setVenue(venue);
		}

		return discourse;

	}

	/**
	 * For each sentence, the feedbackSuggestion facts of its question concept give the answer
	 * options, and each option gets a display name built from its nameString. The value returned
	 * is the last sentence's list, or null when there are no sentences.
	 */
	private ArrayList<Concept> SetAnswerOptionsToSent(
			ArrayList<Sentence> interests) {

		ArrayList<Concept> answers = null;
		for (Sentence sentence : interests) {
			answers = new ArrayList<Concept>();
			Concept questionConcept = sentence.getQuestionConcept();
			String query = "(feedbackSuggestion "
					+ questionConcept.toString() + " ?SUGGESTION)";
			ArrayList<String> feedbackSuggestions = UmkoUtils.query(umko, query,
					1);
			Iterator<String> it = feedbackSuggestions.iterator();
			while (it.hasNext()) {
				Concept concept = new Concept(it.next());
				try {
					// ListOfPOIs expands into one option per venue in venuesList, and the loop
					// stops at that point, so options listed after it are not added.
					if (concept.toString().equals("ListOfPOIs")) {

						ArrayList<Concept> suggestions = attachVenuesToSuggestions();
						answers.addAll(suggestions);
						break;

					} else {
						query = "(nameString "
								+ concept.toString() + " ?X)";
						// Takes element 1 of the query result. A result with fewer than two
						// elements falls through to the IndexOutOfBounds handler, which uses the
						// concept id as the display name.
						String nameString = UmkoUtils.query(umko, query)
								.get(1);
						// Placeholders in nameString are filled as follows: SUGGTYPE gets the
						// current interest's unquoted name, FACTS gets details, and PREVIOUS gets
						// the previous appointment's title and location.
						if (nameString.contains("SUGGTYPE")) {
							query = "(nameString "
									+ interest + " ?X)";
							String interestNameString = UmkoUtils.query(umko,
									query).get(1);
							concept.setNLName(nameString.replaceAll(
									"SUGGTYPE",
									Utils.removeQuotes(interestNameString)));
						} else if (nameString.contains("FACTS")) {
							concept.setNLName(nameString.replaceAll("FACTS",
									details));
						} else if (nameString.contains("PREVIOUS")) {
							concept.setNLName(nameString
									.replaceAll("PREVIOUS",
											prAppointment.getTitle() + ", "
													+ prAppointment.getLocation() + "."));
						} else {
							concept.setNLName(nameString);
						}
					}
				} catch (IndexOutOfBoundsException ex) {
					concept.setNLName(concept.toString());
				}
				answers.add(concept);
			}
			sentence.setAnswerSuggestions(answers);
		}
		return answers;
	}

	/**
	 * Each venue name serves as both the concept id and the display name. venuesList must have
	 * been filled by the ROUTE stage before this runs.
	 */
	private ArrayList<Concept> attachVenuesToSuggestions() {
		ArrayList<Concept> suggestions = new ArrayList<Concept>();
		Iterator<MobisVenue> it = venuesList.iterator();
		while (it.hasNext()) {
			Concept concept = new Concept(it.next().getName());
			concept.setNLName(concept.toString());
			suggestions.add(concept);
		}
		return suggestions;
	}

	/**
	 * DetailsSentence takes its declarative text, with FACTS replaced by details. Every other
	 * question takes its interrogative text, with EVENT replaced by eventID and EXCESS by
	 * excessOfTime, then passed through Utils.removeSpaceAfterBracket. The returned list is not
	 * used by getDiscourseForConcept.
	 */
	private ArrayList<String> SetNLToSentences(ArrayList<Sentence> interests) {
		ArrayList<String> nlSentences = new ArrayList<String>();
		for (Sentence sentence : interests) {
			try {
				Concept questionConcept = sentence.getQuestionConcept();
				if (questionConcept.getConceptId().equals("DetailsSentence")) {
					String mood = "Declarative";
					String query = "(nlRepresentation "
							+ questionConcept.toString() + " " + mood + " ?NL)";
					ArrayList<String> NLSentence = UmkoUtils.query(umko, query,
							"?NL");
					String nlSent = NLSentence.get(0);
					nlSentences
							.add((nlSent).replaceAll("FACTS", details));
					sentence.setNlRepresentation(nlSent.replaceAll("FACTS",
							details));
				} else {
					String mood = "Interrogative";
					String query = "(nlRepresentation "
							+ questionConcept.toString() + " " + mood + " ?NL)";
					ArrayList<String> NLSentence = UmkoUtils.query(umko, query,
							"?NL");
					String nlSent = NLSentence.get(0);
					nlSentences.add(nlSent.replaceAll("EVENT", eventID));
					sentence.setNlRepresentation(Utils.removeSpaceAfterBracket(nlSent.replaceAll("EVENT",
							eventID).replaceAll("EXCESS", String.valueOf(excessOfTime))));
				}
			} catch (IndexOutOfBoundsException ex) {
				LOGGER.log(Level.SEVERE,
						"No NL representation to be found for sentence {0}",
						sentence.getSentenceId());
			} catch (NullPointerException ex){
				LOGGER.log(Level.SEVERE,
						"eventID is not set for {0}",
						sentence.getSentenceId());
			}

		}
		return nlSentences;
	}

	/**
	 * Looks up the question's sentence template, puts the camel-cased answer in place of ?X, and
	 * removes the quote-bracket wrapping. For example, "\"( p ?X )\"" becomes "(p Answer)". The
	 * result is asserted and logged to newKnowledge. If the answer is an unknown concept,
	 * addConcept creates it first and the assertion is retried.
	 */
	public String assertAnswer(Info info) {

		String query = "(questionUmkoL "
				+ info.getSentenceID() + " ?X)";
		String sent = UmkoUtils.query(umko, query, 1).get(0);
		String answer = UmkoUtils.toCamelCase(info.getInformation());

		try {
			sent = sent.replace("?X", answer).replaceAll("\"\\( ", "\\(")
					.replaceAll(" \\)\"", "\\)");
			umko.addAssertion(new Statement(sent));
			newKnowledge += "add assertion " + sent + "\n";
			LOGGER.log(Level.INFO, "Sentence was added to Umko: {0}", sent);
		} catch (UnknownConceptException ex) {
			LOGGER.info("Unknown concept, creating new one.");
			try {
				Concept newConcept = addConcept(answer);
				sent = sent.replace(answer, newConcept.toString());
				umko.addAssertion(new Statement(sent));
				newKnowledge += "add assertion " + sent + "\n";
				LOGGER.log(Level.INFO, "Sentence was added to Umko: {0}", sent);
			} catch (ParseException e) {
				LOGGER.severe("Could not parse.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sent;
	}

	/**
	 * Same as assertAnswer, but ?Y in the template is also replaced with eventId. A
	 * NullPointerException, for example from a null eventId, is logged and the template is
	 * returned partly filled.
	 */
	public String assertAnswer(Info info, Concept eventId) {
		String query = "(questionUmkoL "
				+ info.getSentenceID() + " ?X)";
		String sent = UmkoUtils.query(umko, query, 1).get(0);
		String answer = UmkoUtils.toCamelCase(info.getInformation());

		try {
			sent = sent.replace("?X", answer).replaceAll("\"\\( ", "\\(")
					.replaceAll(" \\)\"", "\\)");
			sent = sent.replaceAll("\\?Y", eventId.toString());
			umko.addAssertion(new Statement(sent));
			newKnowledge += "add assertion " + sent + "\n";
			LOGGER.log(Level.INFO, "Sentence was added to Umko: {0}", sent);
		} catch (UnknownConceptException ex) {
			LOGGER.info("Unknown concept, creating new one.");
			try {
				Concept newConcept = addConcept(answer);
				sent = sent.replace(answer, newConcept.toString());
				umko.addAssertion(new Statement(sent));
				newKnowledge += "add assertion " + sent + "\n";
				LOGGER.log(Level.INFO, "Sentence was added to Umko: {0}", sent);
			} catch (ParseException e) {
				LOGGER.severe("Could not parse.");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (NullPointerException e) {
			LOGGER.info("No information is given.");
		}catch (Exception e) {
			e.printStackTrace();
		}

		return sent;
	}

	/**
	 * Temp-log variant: fills ?X, ?Y and ?TIME (the current time from Utils.getCurrentTime) and
	 * logs to temp rather than newKnowledge. Timestamping lets the latest-step and latest-question
	 * queries order these facts.
	 */
	public String assertAnswerToTemp(Info info, Concept eventId) {
		String query = "(questionUmkoL "
				+ info.getSentenceID() + " ?X)";
		String sent = UmkoUtils.query(umko, query, 1).get(0);
		String answer = UmkoUtils.toCamelCase(info.getInformation());

		try {
			sent = sent.replace("?X", answer).replaceAll("\"\\( ", "\\(")
					.replaceAll(" \\)\"", "\\)");
			sent = sent.replaceAll("\\?Y", eventId.toString());
			sent = sent.replaceAll("\\?TIME", Utils.getCurrentTime());
			umko.addAssertion(new Statement(sent));
			temp += "add assertion " + sent + "\n";
			LOGGER.log(Level.INFO, "Sentence was added to Umko: {0}", sent);
		} catch (UnknownConceptException ex) {
			LOGGER.info("Unknown concept, creating new one.");
			try {
				Concept newConcept = addConcept(answer);
				sent = sent.replace(answer, newConcept.toString());
				umko.addAssertion(new Statement(sent));
				temp += "add assertion " + sent + "\n";
				LOGGER.log(Level.INFO, "Sentence was added to Umko: {0}", sent);
			} catch (ParseException e) {
				LOGGER.severe("Could not parse.");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (NullPointerException e) {
			LOGGER.info("No information is given.");
		}catch (Exception e) {
			e.printStackTrace();
		}

		return sent;
	}

	/**
	 * Temp-log variant that fills only ?X. Templates containing ?Y or ?TIME are asserted with
	 * those variables left in place.
	 */
	public String assertAnswerToTemp(Info info) {
		String query = "(questionUmkoL "
				+ info.getSentenceID() + " ?X)";
		String sent = UmkoUtils.query(umko, query, 1).get(0);
		String answer = UmkoUtils.toCamelCase(info.getInformation());

		try {
			sent = sent.replace("?X", answer).replaceAll("\"\\( ", "\\(")
					.replaceAll(" \\)\"", "\\)");
			umko.addAssertion(new Statement(sent));
			temp += "add assertion " + sent + "\n";
			LOGGER.log(Level.INFO, "Sentence was added to Umko: {0}", sent);
		} catch (UnknownConceptException ex) {
			LOGGER.info("Unknown concept, creating new one.");
			try {
				Concept newConcept = addConcept(answer);
				sent = sent.replace(answer, newConcept.toString());
				umko.addAssertion(new Statement(sent));
				temp += "add assertion " + sent + "\n";
				LOGGER.log(Level.INFO, "Sentence was added to Umko: {0}", sent);
			} catch (ParseException e) {
				LOGGER.severe("Could not parse.");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (NullPointerException e) {
			LOGGER.info("No information is given.");
		}catch (Exception e) {
			e.printStackTrace();
		}

		return sent;
	}

	/**
	 * Joins the concepts with spaces and appends the current time. For example, {"bigTimeExcess",
	 * "42", "Food"} becomes "(bigTimeExcess 42 Food <time>)". The built string is returned even if
	 * the assertion failed.
	 */
	public String assertToTemp(String[] concepts) {
		String sent = "(";
		try {
			for (String concept : concepts) {
				sent += concept + " ";
			}
			sent += Utils.getCurrentTime() + ")";
			umko.addAssertion(new Statement(sent));
			temp += "add assertion " + sent + "\n";
			LOGGER.log(Level.INFO, "Sentence was added to Umko: {0}", sent);
		}catch (UnknownConceptException ex) {
			ex.printStackTrace();
		}
		catch (NullPointerException e) {
			LOGGER.info("No concepts are given.");
		} catch (ParseException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return sent;
	}

	/**
	 * Creates the concept under its camel-cased name and asserts a nameString holding the original
	 * text without quotes, so the answer options can later show the user's own wording. Both
	 * commands are logged to newKnowledge.
	 */
	public Concept addConcept(String _newConcept) {
		Concept newConcept = new Concept(UmkoUtils.toCamelCase(_newConcept));
		newConcept.setNLName(_newConcept);
		umko.executeCommand("add concept " + newConcept.toString());
		newKnowledge += "add concept " + newConcept + "\n";
		try {
			umko.addAssertion(new Statement("(nameString "
					+ newConcept.toString() + " " + "\"" + Utils.removeQuotes(_newConcept) + "\")"));
			newKnowledge += "add assertion"
					+ " (nameString "
					+ newConcept.toString()
					+ " "
					+ "\""
					+ Utils.removeQuotes(_newConcept)
					+ "\")"
					+ "\n";
		} catch (ParseException e) {
			LOGGER.severe("Could not parse.");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newConcept;
	}

	/**
	 * Finds the current answer by running the filled template itself as a query. Only the first
	 * old value is deleted before the new answer is asserted. Both changes are logged to
	 * newKnowledge.
	 */
	public String changeAnswer(Info info) {
		String query = "(questionUmkoL "
				+ info.getSentenceID() + " ?X)";
		String sent = UmkoUtils.query(umko, query, 1).get(0)
				.replaceAll("\"\\( ", "\\(").replaceAll(" \\)\"", "\\)");
		String answer = info.getInformation();
		String newSent = sent.replace("?X", UmkoUtils.toCamelCase(answer));
		try {
			query = sent;
			ArrayList<String> oldInputs = UmkoUtils.query(umko, query, 1);
			if (!oldInputs.isEmpty()) {
				String oldSent = sent.replace("?X", oldInputs.get(0));
				umko.deleteAssertion(new Statement(oldSent));
				newKnowledge += "delete assertion " + oldSent + "\n";
			}
			umko.addAssertion(new Statement(newSent));
			newKnowledge += "add assertion " + newSent + "\n";
		} catch (UnknownConceptException ex) {
			LOGGER.info("Unknown concept, creating new one.");
			try {
				Concept newConcept = new Concept(UmkoUtils.toCamelCase(answer));
				newConcept.setNLName(answer);
				umko.executeCommand("add concept " + newConcept.toString());
				newKnowledge += "add concept " + newConcept + "\n";
				umko.addAssertion(new Statement("(nameString "
						+ newConcept.toString() + " " + "\"" + Utils.removeQuotes(answer) + "\")"));
				newKnowledge += "add assertion"
						+ " (nameString "
						+ newConcept.toString()
						+ " "
						+ "\""
						+ Utils.removeQuotes(answer)
						+ "\")"
						+ "\n";
				umko.addAssertion(new Statement(newSent));
				newKnowledge += "add assertion " + newSent + "\n";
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
	 * Every value matching the question's template is deleted, and each deletion is logged. A
	 * question with no template throws IndexOutOfBoundsException to the caller.
	 */
	public void deleteOldAnswers(Concept questionID) {
		String field = "?X";
		String query = "(questionUmkoL " + questionID
				+ " " + field + ")";
		String sent = UmkoUtils.query(umko, query, field).get(0)
				.replaceAll("\"\\( ", "\\(").replaceAll(" \\)\"", "\\)");
		ArrayList<String> answers = UmkoUtils.query(umko, sent, field);
		for (String answer : answers) {
			try {
				String assertion = sent.replace("?X", answer);
				umko.deleteAssertion(new Statement(assertion));
				newKnowledge += "delete assertion " + assertion + "\n";
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps interest to a category name and then to a category id from XML, and requests the venues
	 * of that category. With an eventID it returns the venue of that name; with null it returns
	 * the first venue. If no name matches, venue stays null and the log line throws
	 * NullPointerException to the caller.
	 */
	public static MobisVenue getVenue(String interest, String eventID) {
		categoriesM = Utils.getHMForFSConcepts();
		String category = categoriesM.get(interest);
		XmlParser xml = new XmlParser();
		String catFS = xml.getCategoryIdFromXML(category);
		JSONObject jsonResult = httpService.sendPostVenues(MobisServer, token,
				catFS, onRoute, position, route);
		MobisVenue venue = null;
		if (eventID != null) {
			for (MobisVenue v : httpService.getVenues(jsonResult)) {
				if (v.getName().equals(eventID)) {
					venue = v;
					break;
				}
			}
		} else {
			venue = httpService.getVenues(jsonResult).get(0);
		}
		LOGGER.log(Level.INFO, "Venue was found: {0}", venue.getName());
		return venue;
	}

	/**
	 * Same request as getVenue, but returns every venue found instead of choosing one.
	 */
	public static ArrayList<MobisVenue> getVenuesList(String interest) {
		categoriesM = Utils.getHMForFSConcepts();
		String category = categoriesM.get(interest);
		XmlParser xml = new XmlParser();
		String catFS = xml.getCategoryIdFromXML(category);
		JSONObject jsonResult = httpService.sendPostVenues(MobisServer, token,
				catFS, onRoute, position, route);
		return httpService.getVenues(jsonResult);
	}

	/**
	 * Without a category id, it requests venues of any category and takes the first whose
	 * description is not yet discussed, switching interest to that description. If none qualifies,
	 * it returns null. With a category id, it takes the first venue, or a new empty MobisVenue
	 * when there are none. It also writes the static venue field.
	 */
	private MobisVenue getVenueNewTopic() {
		String category = categoriesM.get(interest);
		XmlParser xml = new XmlParser();
		String catFS = xml.getCategoryIdFromXML(category);
		boolean alreadyDiscussed = true;
		if (catFS == null) {
			JSONObject jsonResult = httpService.sendPostVenues(MobisServer,
					token, null, onRoute, position, route);
			ArrayList<MobisVenue> mVenues = httpService.getVenues(jsonResult);
			for (int i = 0; i < mVenues.size(); i++) {
				venue = mVenues.get(i);
				alreadyDiscussed = UmkoUtils.alreadyDiscussed(umko,
						venue.getDescription());
				if (!alreadyDiscussed) {
					interest = UmkoUtils.toCamelCase(venue.getDescription());
					LOGGER.log(Level.INFO, "Venue was found: {0}",
							venue.getName());
					break;
				}
			}
			if (alreadyDiscussed) {
				venue = null;
				LOGGER.log(Level.INFO,
						"Shucks! No venue that wasn't discussed before was found.");
			}
		} else {
			JSONObject jsonResult = httpService.sendPostVenues(MobisServer,
					token, catFS, onRoute, position, route);
			try {
				venue = httpService.getVenues(jsonResult).get(0);
			} catch (NullPointerException | IndexOutOfBoundsException ex) {
				venue = new MobisVenue();
			}
			LOGGER.log(Level.INFO, "Venue was found: {0}", venue.getName());
		}
		return venue;
	}

	/**
	 * Returns the venue listed after the current one (eventID) in the same category. For example,
	 * with names [A, B, C] and eventID B it returns C. With eventID C, index 3 throws
	 * IndexOutOfBoundsException, which the SIMILAR branch catches. An eventID missing from the
	 * list gives index -1, so the first venue is returned.
	 */
	public MobisVenue getSimilarVenue(String interest) {
		String category = categoriesM.get(interest);
		XmlParser xml = new XmlParser();
		String catFS = xml.getCategoryIdFromXML(category);
		JSONObject jsonResult = httpService.sendPostVenues(MobisServer, token,
				catFS, onRoute, position, route);
		ArrayList<MobisVenue> allVenues = httpService.getVenues(jsonResult);
		ArrayList<String> venueNames = new ArrayList<String>();
		for (MobisVenue v : allVenues) {
			try {
				// A null entry in the venue list switches to a new topic. The venue
				// getVenueNewTopic stored is returned in its place.
				venueNames.add(v.getName());
			} catch (NullPointerException e) {
				venueNames.add(getVenueNewTopic().getName());
				return venue;
			}
		}

		int ind = venueNames.indexOf(eventID);
		venue = allVenues.get(ind + 1);
		LOGGER.log(Level.INFO, "Venue was found: {0}", venue.getName());
		return venue;
	}

	@Override
	public boolean initializeForUser(CCUser user) {

		// Binds the user only; no knowledge is loaded.
		ccUser = user.getUserConcept();

		return true;
	}

	public boolean initializeForUser(CCUser user, InputStream personalOnt) {

		ccUser = user.getUserConcept();
		try {
			// A NullPointerException while loading the transcript is treated as a new user: the
			// user concept and its CCUser assertion are added and logged to newKnowledge, so they
			// get persisted.
			UmkoUtils.loadTranscript(umko, personalOnt);
		} catch (NullPointerException e) {
			try {
				umko.executeCommand("add concept " + ccUser.toString());
				newKnowledge += "add concept " + ccUser.toString() + "\n";
				umko.addAssertion(new Statement("(CCUser " + ccUser.toString()
						+ ")"));
				newKnowledge += "add assertion (CCUser " + ccUser.toString()
						+ ")" + "\n";
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return true;
	}

	public boolean initializeForUser(CCUser user, InputStream personalOnt,
			InputStream _temp) {

		ccUser = user.getUserConcept();
		try {
			// The temporary transcript loads only after the personal one. If the personal load
			// fails, temp facts are not loaded and the new-user path runs instead.
			UmkoUtils.loadTranscript(umko, personalOnt);
			UmkoUtils.loadTranscript(umko, _temp);
		} catch (NullPointerException e) {
			try {
				umko.executeCommand("add concept " + ccUser.toString());
				newKnowledge += "add concept " + ccUser.toString() + "\n";
				umko.addAssertion(new Statement("(CCUser " + ccUser.toString()
						+ ")"));
				newKnowledge += "add assertion (CCUser " + ccUser.toString()
						+ ")" + "\n";
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void createNewUser(CCUser user) throws ReasoningEngineAccessException {
	}

	/**
	 * Copies the packet's route and position data into the statics read by every venue request. It
	 * sets location to ROUTE or SPOT and loads categoriesM, which getVenueNewTopic and
	 * getSimilarVenue need.
	 */
	private static void initializeRouteLocData(InfoPacket infoPacket){
		token = infoPacket.getUserToken();
		position = infoPacket.getPosition();
		route = infoPacket.getRouteJSON();
		onRoute = infoPacket.isOnRoute();
		if(infoPacket.isOnRoute()){
			location = "ROUTE";
		}else{
			location = "SPOT";
		}
		categoriesM = Utils.getHMForFSConcepts();
	}
	
	/**
	 * Replays a chain of SUGGESTIONS turns for user 5. Each turn builds a fresh component from
	 * freshly opened ontology and temp resources, prints the questions and options, writes both
	 * logs out, and sends the first sentence's eventID and topic as the next turn's input.
	 */
	public static void main(String[] args) throws Exception {
		CCUser user = new CCUser(5L);

		InputStream stream = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Ontology.k");
		
		InputStream tempS = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Temp.k");

		// Unlike the later packets, this first packet carries no answers, event id or topic.
		InfoPacket venues = new InfoPacket(user.getUserConcept());
			venues.setOnRoute(false);
			venues.setPosition("46.042285,14.487323");
			venues.setUserToken("YOUR_USER_TOKEN");
		
		UmkoConversationalComponent testC = new UmkoConversationalComponent(user, stream, tempS, venues,
				ConversationMethod.SUGGESTIONS);
		
		Discourse d = testC.getDiscourseForConcept(ccUser);
		for(Sentence s : d.getSentences()){
			System.out.println(s.getNlRepresentation());
			for(Concept sugg : s.getAnswerSuggestions()){
				System.out.println("\t" + sugg.getNLName());
			}
		}
		
		Utils.writeToOnt(user, d.getNewKnowledge(), Ontology.PERSONAL);
		Utils.writeToOnt(user, d.getTemp(), Ontology.TEMP);
		// newKnowledge is static and would otherwise carry this turn's commands into the next
		// turn's log.
		newKnowledge = "";
		
		
		InputStream stream2 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Ontology.k");
		
		InputStream tempS2 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Temp.k");
		
		InfoPacket notInt = new InfoPacket(user.getUserConcept());
		ArrayList<Info> l = new ArrayList<Info>();
		// The user rejects the suggested venue's type in answer to the POISuggestionQuestion.
		l.add(new Info(new Concept("POISuggestionQuestion"),
				"NotInterestedInType"));
		System.out.println("Not interested!");
		notInt.setInformation(l);
		// Each turn depends on the first sentence of the previous Discourse, so an empty result
		// there ends the replay with an exception.
		notInt.setEventID(d.getSentences().get(0).getEventID());
		notInt.setConvTopic(d.getSentences().get(0).getTopic());
		notInt.setOnRoute(false);
		notInt.setPosition(
				"46.042285,14.487323");
		notInt.setUserToken("YOUR_USER_TOKEN");
		UmkoConversationalComponent testNotInt = new UmkoConversationalComponent(user, stream2, tempS2, notInt,
				ConversationMethod.SUGGESTIONS);
		Discourse dNotInt = testNotInt.getDiscourseForConcept(ccUser);
		for(Sentence s2 : dNotInt.getSentences()){
			System.out.println(s2.getNlRepresentation());
			for(Concept sugg : s2.getAnswerSuggestions()){
				System.out.println("\t" + sugg.getNLName());
			}
		}
		Utils.writeToOnt(user, dNotInt.getNewKnowledge(), Ontology.PERSONAL);
		// The static temp field is written here. It still holds this turn's log, because
		// getDiscourseForConcept does not change it.
		Utils.writeToOnt(user, temp, Ontology.TEMP);
		newKnowledge = "";
		
		InputStream stream3 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Ontology.k");
		
		InputStream tempS3 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Temp.k");
		
		InfoPacket notInt2 = new InfoPacket(user.getUserConcept());
		l = new ArrayList<Info>();
		l.add(new Info(new Concept("POISuggestionQuestion"),
				"NotInterestedInType"));
		System.out.println("Not interested!");
		notInt2.setInformation(l);
		notInt2.setEventID(dNotInt.getSentences().get(0).getEventID());
		notInt2.setConvTopic(dNotInt.getSentences().get(0).getTopic());
		notInt2.setOnRoute(false);
		notInt2.setPosition(
				"46.042285,14.487323");
		notInt2.setUserToken("YOUR_USER_TOKEN");
		UmkoConversationalComponent testNotInt2 = new UmkoConversationalComponent(user, stream3, tempS3, notInt2,
				ConversationMethod.SUGGESTIONS);
		Discourse dNotInt2 = testNotInt2.getDiscourseForConcept(ccUser);
		for(Sentence s4 : dNotInt2.getSentences()){
			System.out.println(s4.getNlRepresentation());
			for(Concept sugg : s4.getAnswerSuggestions()){
				System.out.println("\t" + sugg.getNLName());
			}
		}
		Utils.writeToOnt(user, dNotInt2.getNewKnowledge(), Ontology.PERSONAL);
		Utils.writeToOnt(user, temp, Ontology.TEMP);
		newKnowledge = "";

		
		InputStream stream4 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Ontology.k");
		
		InputStream tempS4 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Temp.k");
		
		InfoPacket interested = new InfoPacket(user.getUserConcept());
		ArrayList<Info> l2 = new ArrayList<Info>();
		// The user asks to hear more about the suggested venue.
		l2.add(new Info(new Concept("POISuggestionQuestion"),
				"Interested"));
		System.out.println("TELL ME MORE!");
		interested.setInformation(l2);
		interested.setEventID(dNotInt2.getSentences().get(0).getEventID());
		interested.setConvTopic(dNotInt2.getSentences().get(0).getTopic());
		interested.setOnRoute(false);
		interested.setPosition(
				"46.042285,14.487323");
		interested.setUserToken("YOUR_USER_TOKEN");
		UmkoConversationalComponent testInterested = new UmkoConversationalComponent(user, stream4, tempS4, interested,
				ConversationMethod.SUGGESTIONS);
		Discourse dInt = testInterested.getDiscourseForConcept(ccUser);
		for(Sentence s6 : dInt.getSentences()){
			System.out.println(s6.getNlRepresentation());
			for(Concept sugg : s6.getAnswerSuggestions()){
				System.out.println("\t" + sugg.getNLName());
			}
		}
		Utils.writeToOnt(user, dInt.getNewKnowledge(), Ontology.PERSONAL);
		Utils.writeToOnt(user, temp, Ontology.TEMP);
		newKnowledge = "";
		
		
		InputStream stream5 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Ontology.k");
		
		InputStream tempS5 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Temp.k");
		
		InfoPacket similar = new InfoPacket(user.getUserConcept());
		ArrayList<Info> ls = new ArrayList<Info>();
		// The answer here goes to DetailsSentence, asking for a similar venue after the details
		// were shown.
		ls.add(new Info(new Concept("DetailsSentence"),
				"InterestedInSimilar"));
		System.out.println("SHOW ME SIMILAR!");
		similar.setInformation(ls);
		similar.setEventID(dInt.getSentences().get(0).getEventID());
		similar.setConvTopic(dInt.getSentences().get(0).getTopic());
		similar.setOnRoute(false);
		similar.setPosition(
				"46.042285,14.487323");
		similar.setUserToken("YOUR_USER_TOKEN");
		UmkoConversationalComponent testInterestedInSimilar = new UmkoConversationalComponent(user, stream5, tempS5, similar,
				ConversationMethod.SUGGESTIONS);
		Discourse dIntSIM = testInterestedInSimilar.getDiscourseForConcept(ccUser);
		for(Sentence s8 : dIntSIM.getSentences()){
			System.out.println(s8.getNlRepresentation());
			for(Concept sugg : s8.getAnswerSuggestions()){
				System.out.println("\t" + sugg.getNLName());
			}
		}
		Utils.writeToOnt(user, dIntSIM.getNewKnowledge(), Ontology.PERSONAL);
		Utils.writeToOnt(user, temp, Ontology.TEMP);
		newKnowledge = "";
		
		

		InputStream stream7 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Ontology.k");
		
		InputStream tempS7 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Temp.k");
		
		InfoPacket similar2 = new InfoPacket(user.getUserConcept());
		ArrayList<Info> l3 = new ArrayList<Info>();
		// The same request for a similar venue, this time answering the POISuggestionQuestion.
		l3.add(new Info(new Concept("POISuggestionQuestion"),
				"InterestedInSimilar"));
		System.out.println("SHOW ME SIMILAR!");
		similar2.setInformation(l3);
		similar2.setEventID(dIntSIM.getSentences().get(0).getEventID());
		similar2.setConvTopic(dIntSIM.getSentences().get(0).getTopic());
		similar2.setOnRoute(false);
		similar2.setPosition(
				"46.042285,14.487323");
		similar2.setUserToken("YOUR_USER_TOKEN");
		UmkoConversationalComponent testInterestedInSimilar2 = new UmkoConversationalComponent(user, stream7, tempS7, similar2,
				ConversationMethod.SUGGESTIONS);
		Discourse dIntSIM2 = testInterestedInSimilar2.getDiscourseForConcept(ccUser);
		for(Sentence s10 : dIntSIM2.getSentences()){
			System.out.println(s10.getNlRepresentation());
			for(Concept sugg : s10.getAnswerSuggestions()){
				System.out.println("\t" + sugg.getNLName());
			}
		}
		Utils.writeToOnt(user, dIntSIM2.getNewKnowledge(), Ontology.PERSONAL);
		Utils.writeToOnt(user, temp, Ontology.TEMP);
		newKnowledge = "";
		
		
		InputStream stream6 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Ontology.k");
		
		InputStream tempS6 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Temp.k");
		
		InfoPacket interested2 = new InfoPacket(user.getUserConcept());
		ArrayList<Info> ld = new ArrayList<Info>();
		// The user again asks for more about the venue reached through the similar suggestions.
		ld.add(new Info(new Concept("POISuggestionQuestion"),
				"Interested"));
		System.out.println("TELL ME MORE!");
		interested2.setInformation(ld);
		interested2.setEventID(dIntSIM2.getSentences().get(0).getEventID());
		interested2.setConvTopic(dIntSIM2.getSentences().get(0).getTopic());
		interested2.setOnRoute(false);
		interested2.setPosition(
				"46.042285,14.487323");
		interested2.setUserToken("YOUR_USER_TOKEN");
		UmkoConversationalComponent testInterested2 = new UmkoConversationalComponent(user, stream6, tempS6, interested2,
				ConversationMethod.SUGGESTIONS);
		Discourse dInt2 = testInterested2.getDiscourseForConcept(ccUser);
		for(Sentence s12 : dInt2.getSentences()){
			System.out.println(s12.getNlRepresentation());
			for(Concept sugg : s12.getAnswerSuggestions()){
				System.out.println("\t" + sugg.getNLName());
			}
		}
		Utils.writeToOnt(user, dInt2.getNewKnowledge(), Ontology.PERSONAL);
		Utils.writeToOnt(user, temp, Ontology.TEMP);
		newKnowledge = "";
		
		InputStream stream8 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Ontology.k");
		
		InputStream tempS8 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Temp.k");
		
		InfoPacket notInt3 = new InfoPacket(user.getUserConcept());
		l = new ArrayList<Info>();
		// The user rejects the type once more, after a chain of similar suggestions.
		l.add(new Info(new Concept("POISuggestionQuestion"),
				"NotInterestedInType"));
		System.out.println("Not interested!");
		notInt3.setInformation(l);
		notInt3.setEventID(dInt2.getSentences().get(0).getEventID());
		notInt3.setConvTopic(dInt2.getSentences().get(0).getTopic());
		notInt3.setOnRoute(false);
		notInt3.setPosition(
				"46.042285,14.487323");
		notInt3.setUserToken("YOUR_USER_TOKEN");
		UmkoConversationalComponent testNotInt3 = new UmkoConversationalComponent(user, stream8, tempS8, notInt3,
				ConversationMethod.SUGGESTIONS);
		Discourse dNotInt3 = testNotInt3.getDiscourseForConcept(ccUser);
		for(Sentence s14 : dNotInt3.getSentences()){
			System.out.println(s14.getNlRepresentation());
			for(Concept sugg : s14.getAnswerSuggestions()){
				System.out.println("\t" + sugg.getNLName());
			}
		}
		Utils.writeToOnt(user, dNotInt3.getNewKnowledge(), Ontology.PERSONAL);
		Utils.writeToOnt(user, temp, Ontology.TEMP);
		newKnowledge = "";
		
		InputStream stream9 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Ontology.k");
		
		InputStream tempS9 = UmkoConversationalComponent.class.getClassLoader()
				.getResourceAsStream(".//CCUser5Temp.k");
		
		InfoPacket interested3 = new InfoPacket(user.getUserConcept());
		ArrayList<Info> l4 = new ArrayList<Info>();
		// The last turn asks for details, and its logs are written without resetting newKnowledge
		// afterwards.
		l4.add(new Info(new Concept("POISuggestionQuestion"),
				"Interested"));
		System.out.println("TELL ME MORE!");
		interested3.setInformation(l4);
		interested3.setEventID(dNotInt3.getSentences().get(0).getEventID());
		interested3.setConvTopic(dNotInt3.getSentences().get(0).getTopic());
		interested3.setOnRoute(false);
		interested3.setPosition(
				"46.042285,14.487323");
		interested3.setUserToken("YOUR_USER_TOKEN");
		UmkoConversationalComponent testInterested3 = new UmkoConversationalComponent(user, stream9, tempS9, interested3,
				ConversationMethod.SUGGESTIONS);
		Discourse dInt3 = testInterested3.getDiscourseForConcept(ccUser);
		for(Sentence s16 : dInt3.getSentences()){
			System.out.println(s16.getNlRepresentation());
			for(Concept sugg : s16.getAnswerSuggestions()){
				System.out.println("\t" + sugg.getNLName());
			}
		}
		Utils.writeToOnt(user, dInt3.getNewKnowledge(), Ontology.PERSONAL);
		Utils.writeToOnt(user, temp, Ontology.TEMP);
	}
}
