/*
 * Helpers over a Umko knowledge engine for a conversational component: they send "answer" queries,
 * split the tab-separated reply into per-variable value lists, and use those lists to read and
 * update interest ratings and to find the latest conversation step or question. Ratings are read
 * as two parallel lists, interests and ratings, taken from the same query, so positions must stay
 * aligned whenever one list is edited. Each assertion added or deleted here is also appended as a
 * command-shaped line to the static UmkoConversationalComponent.newKnowledge. Concept names go
 * through toCamelCase before they are put into a query.
 */
package cc.component.utils;

import cc.component.UmkoConversationalComponent;
import cc.component.UmkoConversationalComponent.CalendarStage;
import cc.component.UmkoConversationalComponent.ConversationMethod;
import cc.component.UmkoConversationalComponent.InterestLevel;
import cc.component.UmkoConversationalComponent.RoutePreference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import si.ijs.umko.engine.Umko;
import si.ijs.umko.engine.types.Statement;

public class UmkoUtils {
	
	/**
	 * Registered under the component's class name, so these messages share that component's logger
	 * and its level settings.
	 */
	private static Logger LOGGER = Logger.getLogger(UmkoConversationalComponent.class.getName());

	public UmkoUtils() {
		
	}
	
	/**
	 * The reply is read as a header of the query's variables followed by their values row by row;
	 * for "(rating ?I ?R)" it might split into [?I, ?R, Food, 4, Spa, 2]. Nothing is parsed here,
	 * so callers get header and values mixed in one list.
	 */
	public static ArrayList<String> query(Umko umko, String statement) {
		// Perform Umko query and return the result
		String result = umko.executeCommand("answer " + statement);	
		// Only tabs separate tokens; newlines are dropped rather than treated as separators.
		String [] parts = result.replaceAll("\n", "").split("\t");
		ArrayList<String> list=new ArrayList<>();
		list.addAll(Arrays.asList(parts));
		return list;
	}

	/**
	 * seqNum is one-based, in the order the variables appear in the header; if it is larger than
	 * the number of variables, the result is empty.
	 */
	public static ArrayList<String> query(Umko umko, String statement, int seqNum) {
		// Perform Umko query and return the data of one variable in an arraylist
		// Choose your variable with the seqNum parameter
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> extendedList = query(umko, statement);
		// Each token beginning with "?" is counted, which gives the header width and so the stride
		// of one row.
		int count = 0;				// number of variables in the query
		for(String output : extendedList){
			if (output.startsWith("?")){
				count += 1;
			}
		}
		if(count >= seqNum){
			// Skips the header (count tokens), then steps one row at a time; with the example
			// above and seqNum 2, count is 2, so i visits 3 and 5 and yields [4, 2].
			for (int i = (seqNum-1) + count; i < extendedList.size(); i += count) {
				list.add(extendedList.get(i));	
			}
		}
		return list;
		}
	
	/**
	 * Works like the seqNum form but finds the column from the variable's position in the header,
	 * e.g. "?R" at index 1.
	 */
	public static ArrayList<String> query(Umko umko, String statement, String variable) {
		// Perform Umko query and return the values bound to the named variable
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> extendedList = query(umko, statement);
		// indexOf is zero-based, so no minus one is applied below as it is in the seqNum overload.
		int seqNum = extendedList.indexOf(variable); 
		
		int count = 0;								// number of variables in the query
		for(String output : extendedList){
			if (output.startsWith("?")){
				count += 1;
			}
		}
		// An IndexOutOfBoundsException ends the walk early and returns the values collected so
		// far.
		try{
			for (int i = seqNum + count; i < extendedList.size(); i += count) {
				list.add(extendedList.get(i));	
			}
		}catch(IndexOutOfBoundsException e){
			return list;
		}
		return list;
	}


	/**
	 * Example: "Arts & Entertainment" becomes "Arts and Entertainment", then
	 * "ArtsAndEntertainment"; hyphens turn into word breaks, and quotes, apostrophes, parentheses
	 * and " /" are dropped.
	 */
	public static String toCamelCase(String s) {
		// Change a string into a CamelCase string		
		s = s.replaceAll("-", " ")
		.replaceAll("&", "and")
		.replaceAll(" /", "")
		.replaceAll("'", "")
		.replaceAll("\"", "")
		.replaceAll("\\(", "")
		.replaceAll("\\)", ""); 	//The words inside the input string are separated by blank, these are removed.		
		// Splits on single spaces only; two spaces in a row give an empty part, which toProperCase
		// cannot handle.
		String[] parts = s.split(" ");
		String string = "";
		for(String part: parts) {
			string += toProperCase(part);
		}
		return string;
	}

	
	/**
	 * Upper-cases only the first character and keeps the rest as it is, so "bEACH" becomes
	 * "BEACH"; an empty string throws StringIndexOutOfBoundsException.
	 */
	static String toProperCase(String s) {
		// Transforms a string into a Proper CamelCase string.
		return s.substring(0, 1).toUpperCase() + s.substring(1);		

	}
	
	/**
	 * Falls back in two steps when no rating can be picked: first the first asserted interest gets
	 * a default rating of 3, otherwise Food does. Null is returned only if adding that assertion
	 * throws.
	 */
	public static String getHighestRatedInterest(Umko umko) {
		// Return category or interest with highest rating 
				
		ArrayList<String> interestTypes = query(umko, "(rating ?I ?R)", "?I"); 
		ArrayList<String> interestRatings = query(umko, "(rating ?I ?R)", "?R");
		try{
			
			// Both lists come from the same query, so the index chosen over the ratings also picks
			// the matching interest; any IndexOutOfBoundsException here is taken to mean no rating
			// exists yet.
			String interest = interestTypes.get(Utils.maxIndex(Utils.convertStrToInt(interestRatings)));
			LOGGER.info("Interest with highest rating: " + interest);
			return interest;
		}catch(IndexOutOfBoundsException e){
			LOGGER.log(Level.INFO, "Maybe no rating exists yet. Looking at interests and setting default rating 3 to first one...");
			ArrayList<String> interests = query(umko, "(interests ?I)" , "?I");
			try{
				String s = "(rating " + interests.get(0) + " " + "3)";	
				umko.addAssertion(new Statement(s));
				// Recorded as an "add assertion" line in newKnowledge, which keeps that log in
				// step with the engine.
				UmkoConversationalComponent.newKnowledge += "add assertion " + s + "\n";
				return interests.get(0);
				}catch(IndexOutOfBoundsException exc){
					try{
						LOGGER.log(Level.SEVERE, "Apparently no interest info exists. Try Food ...");
						String s = "(rating Food 3)";
						umko.addAssertion(new Statement(s));
						UmkoConversationalComponent.newKnowledge += "add assertion " + s + "\n";
						return "Food";
					}catch(ParseException ex){
						ex.printStackTrace();
					}catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			catch(ParseException ee){
				ee.printStackTrace();
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
			}
		}

	/**
	 * Sorts by repeatedly taking the highest rating and removing that entry from both parallel
	 * lists, which keeps them aligned. For LEISURE or TOURISTIC it then moves that preference's
	 * categories to the front.
	 */
	public static ArrayList<String> getOrderedInt(Umko umko, RoutePreference preference) {
		// Return all interests and categories in an arraylist ordered by rating .
				
		ArrayList<String> orderedList = new ArrayList<String>();
		ArrayList<String> interestTypes = query(umko, "(rating ?I ?R)", "?I"); 
		ArrayList<String> interestRatings = query(umko, "(rating ?I ?R)", "?R");
		
		while(interestRatings.size()>0){
			int maxInd = Utils.maxIndex(Utils.convertStrToInt(interestRatings));
			String interest = interestTypes.get(maxInd);
			orderedList.add(interest);
			interestTypes.remove(maxInd);
			interestRatings.remove(maxInd);
		}
		// Example with ratings Museum 5 and Food 4 under LEISURE: the sort gives [Museum, Food],
		// the missing leisure categories are appended in array order, and Museum is then moved
		// behind them, giving [Food, Spa, Beach, BotanicalGarden, Forest, ArtsAndEntertainment,
		// Museum].
		switch(preference){
		case LEISURE:
			String [] lCategories = {"Food", "Spa", "Beach", "BotanicalGarden", 
					"Forest", "ArtsAndEntertainment"};
			List<String> leisureCategories = Arrays.asList(lCategories);
			for(String lc : leisureCategories){
				if (!orderedList.contains(lc)){
					orderedList.add(lc);
				}
			}
			// interestTypes is reassigned to a fresh holding list; removing through the iterator
			// keeps rating order within both groups and avoids a ConcurrentModificationException.
			interestTypes = new ArrayList<String>();
			Iterator<String> it = orderedList.iterator();
			while(it.hasNext()){
				String ol = it.next();
				if (!leisureCategories.contains(ol)){
					it.remove();
					interestTypes.add(ol);
				}
			}
			orderedList.addAll(interestTypes); // Now the list starts with the suggestion that are best for the preference
		
			break;
		case TOURISTIC:
			String [] tCategories = {"Museum", "Beach", "HistoricSite", "MonumentLandmark"};
			List<String> touristicCategories = Arrays.asList(tCategories);
			for(String tc : touristicCategories){
				if (!orderedList.contains(tc)){
					orderedList.add(tc);
				}
			}
			interestTypes = new ArrayList<String>();
			Iterator<String> it2 = orderedList.iterator();
			while(it2.hasNext()){
				String ol = it2.next();
				if (!touristicCategories.contains(ol)){
					it2.remove();
					interestTypes.add(ol);
				}
			}
			orderedList.addAll(interestTypes); // Now the list starts with the suggestion that are best for the preference
			
			break;
		// Any other preference keeps pure rating order, with no categories added.
		default: break;
		}
		LOGGER.log(Level.INFO, "Interests added decreasingly by rating to a list: {0}", orderedList);
	    return orderedList;
	}
	
	/**
	 * Drops the top-rated entry from both lists and returns the highest-rated interest among those
	 * that remain.
	 */
	public static String getSecondHighestRtdInt(Umko umko, String interest) {
		
		ArrayList<String> interestTypes = query(umko, "(rating ?I ?R)", "?I"); 
		ArrayList<String> interestRatings = query(umko, "(rating ?I ?R)", "?R");
		int maxIndex = Utils.maxIndex(Utils.convertStrToInt(interestRatings));
		interestTypes.remove(maxIndex);
		interestRatings.remove(maxIndex);
		interest = interestTypes.get(Utils.maxIndex(Utils.convertStrToInt(interestRatings)));
		return interest;
		
	}

	/**
	 * rating is a change, not a new value: an old rating of 3 with rating -1 becomes 2. The old
	 * assertion is deleted before the new one is added, so the interest keeps one rating fact.
	 */
	public static void changeRating(Umko umko, String interest, int rating) {
		
		try{
			interest = toCamelCase(interest);
			ArrayList<String> ratings = query(umko, "(rating " + interest + " ?R)", "?R");
			// Only the first rating found is changed. An interest with no rating makes get(0)
			// throw, and the handler below turns that into a default rating of 3 without applying
			// the change.
			int oldRating = Integer.parseInt(ratings.get(0));
			umko.deleteAssertion(new Statement("(rating " + interest + " " + String.valueOf(oldRating)+ ")"));
			UmkoConversationalComponent.newKnowledge += "delete assertion (rating " + interest + " " + String.valueOf(oldRating) + ")\n";
			
			umko.addAssertion(new Statement("(rating " + interest + " " + String.valueOf(oldRating + rating) + ")"));
			UmkoConversationalComponent.newKnowledge += "add assertion (rating " + interest + " " +
						String.valueOf(oldRating + rating) + ")\n";
			LOGGER.log(Level.INFO, "New rating of interest {0}: {1} ", new Object[]{interest, (oldRating + rating)});
		}catch(ParseException e){
			LOGGER.log(Level.SEVERE, "Could not delete or add assertion");
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			LOGGER.info("Maybe this category does not have rating yet.");
			try {
				String sent = "(rating " + interest + " 3)";
				umko.addAssertion(new Statement(sent));
				UmkoConversationalComponent.newKnowledge += "add assertion " + sent + "\n";
			} catch(IndexOutOfBoundsException exc){

			}
			catch (Exception excep) {
				excep.printStackTrace();
			}
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Something didnt work out.");
			e.printStackTrace();
		}
	}

	/**
	 * Collects suggestion times for the venue itself and for any suggested ?CAT linked to it
	 * through genls, then takes the latest. The venue counts as discussed unless the gap to now,
	 * as measured by Utils.compareTimes in MMddHHmmss, is above 20.
	 */
	public static boolean alreadyDiscussed(Umko umko, String venueName){
		// determines whether the venue has already been discussed or suggested recently.
		String time = Utils.getCurrentTime();
		ArrayList<String> answerTimes = query(umko, "(poiSuggestion " + toCamelCase(venueName) + " ?ANS ?TIME)", "?TIME");
		ArrayList<String> answerTimesExt = query(umko, "(and(poiSuggestion ?CAT ?ANS ?TIME)(genls ?CAT " + UmkoUtils.toCamelCase(venueName) + ") )", "?TIME");
		answerTimes.addAll(answerTimesExt);
		if(answerTimes.size()==0){
			return false;
		}
		String last = answerTimes.get(0);
		for(int i = 1; i<answerTimes.size(); i++){
			try{
			// Times are compared as longs; a comparison that fails to parse is logged and leaves
			// last unchanged.
			if(Long.parseLong(answerTimes.get(i)) > Long.parseLong(last)){
				last = answerTimes.get(i);
			}
			}catch(NumberFormatException e){
				LOGGER.log(Level.SEVERE, "Couldn't parse date-time string to long.");
			}
		}
		long gap = Utils.compareTimes(time, last, "MMddHHmmss");
		if(gap>20){
			return false;
		}
		return true;
	}
	
	/**
	 * Steps and times come from two runs of the same query and are matched by position, so this
	 * relies on both runs returning rows in the same order. The step with the largest time wins,
	 * and ties keep the earlier one.
	 */
	public static String getLatestStep(Umko umko, String interest, ConversationMethod method){
		// ConversationStage: Calendar, Suggestions
		String last = "";
		int ind = 0;
		switch(method){
		case CALENDAR:
			ArrayList<String> calendarSteps = query(umko, "(calendarStep " + UmkoUtils.toCamelCase(interest) + " ?STEP ?TIME)", "?STEP");
			ArrayList<String> calendarStepTimes = query(umko, "(calendarStep " + UmkoUtils.toCamelCase(interest) + " ?STEP ?TIME)", "?TIME");
			try{
			last = calendarStepTimes.get(0);
			}catch(IndexOutOfBoundsException e){
				e.printStackTrace();
			}for(int i = 1; i<calendarStepTimes.size(); i++){
			try{
				if(Long.parseLong(calendarStepTimes.get(i)) > Long.parseLong(last)){
					last = calendarStepTimes.get(i);
					ind = i;
				}
			}catch(NumberFormatException e){
				LOGGER.log(Level.SEVERE, "Couldn't parse date-time string to long.");
			}
			}
			return calendarSteps.get(ind);
		case SUGGESTIONS:
			ArrayList<String> suggestionStep = query(umko, "(suggestionStep " + UmkoUtils.toCamelCase(interest) + " ?STEP ?TIME)", "?STEP");
			ArrayList<String> suggestionStepTime = query(umko, "(suggestionStep " + UmkoUtils.toCamelCase(interest) + " ?STEP ?TIME)", "?TIME");
			try{
				last = suggestionStepTime.get(0);
			}catch(IndexOutOfBoundsException e){
				// An interest with no suggestion step falls back to Food's suggestion steps.
				suggestionStep = query(umko, "(suggestionStep Food ?STEP ?TIME)", "?STEP");
				suggestionStepTime = query(umko, "(suggestionStep Food ?STEP ?TIME)", "?TIME");
				last = suggestionStepTime.get(0);

			}
			for(int i = 1; i<suggestionStepTime.size(); i++){
				try{
					if(Long.parseLong(suggestionStepTime.get(i)) > Long.parseLong(last)){
						last = suggestionStepTime.get(i);
						ind = i;
					}
				}catch(NumberFormatException e){
					LOGGER.log(Level.SEVERE, "Couldn't parse date-time string to long.");
			}
			}
			return suggestionStep.get(ind);
		}
		return null;
	}
	
	/**
	 * Runs the same latest-step search across all interests at once; with no rows at all, get(0)
	 * throws IndexOutOfBoundsException.
	 */
	public static String getLatestStep(Umko umko, ConversationMethod method){
		// ConversationStage: Calendar, Suggestions
		String last = "";
		int ind = 0;
		switch(method){
		case CALENDAR:
			ArrayList<String> calendarSteps = query(umko, "(calendarStep ?INT ?STEP ?TIME)", "?STEP");
			ArrayList<String> calendarStepTimes = query(umko, "(calendarStep ?INT ?STEP ?TIME)", "?TIME");
			last = calendarStepTimes.get(0);
			for(int i = 1; i<calendarStepTimes.size(); i++){
				try{
				if(Long.parseLong(calendarStepTimes.get(i)) > Long.parseLong(last)){
					last = calendarStepTimes.get(i);
					ind = i;
				}
				}catch(NumberFormatException e){
					LOGGER.log(Level.SEVERE, "Couldn't parse date-time string to long.");
				}
				}
				return calendarSteps.get(ind);
		case SUGGESTIONS:
			ArrayList<String> suggestionStep = query(umko, "(suggestionStep ?INT ?STEP ?TIME)", "?STEP");
			ArrayList<String> suggestionStepTime = query(umko, "(suggestionStep ?INT ?STEP ?TIME)", "?TIME");
			last = suggestionStepTime.get(0);
			for(int i = 1; i<suggestionStepTime.size(); i++){
				try{
					if(Long.parseLong(suggestionStepTime.get(i)) > Long.parseLong(last)){
						last = suggestionStepTime.get(i);
						ind = i;
					}
				}catch(NumberFormatException e){
					LOGGER.log(Level.SEVERE, "Couldn't parse date-time string to long.");
				}
			}
			return suggestionStep.get(ind);
		}
		return null;
	}
	
	/**
	 * No ccInterestedIn value gives "POISuggestionQuestion", and exactly one gives that value.
	 * With several, a single priority value wins; otherwise the latest step of the method decides.
	 */
	public static String getLatestCCQuestion(Umko umko, ConversationMethod method){
		ArrayList<String> CCQuestion = query(umko, "(ccInterestedIn ?CCQuestion)", "?CCQuestion");
		if(CCQuestion.size()==1){
			return CCQuestion.get(0);
		}
		else if(CCQuestion.size()>1){
			ArrayList<String> priorityCCq = query(umko, "(priorityCCInterestedIn ?X)", "?X");
			if(priorityCCq.size()==1){
				return priorityCCq.get(0);
			}
			else{
				String step = getLatestStep(umko, method);
				switch(method){
				// valueOf throws IllegalArgumentException if the stored step is not a constant of
				// the enum; stages not listed give "".
				case CALENDAR: CalendarStage stage = CalendarStage.valueOf(step);
							switch(stage){
					case STARTCONV: return "ConnectRoutesQuestion";
					case ROUTE: return "POISuggestionQuestion";
					default: return "";
				 }
				case SUGGESTIONS: InterestLevel level = InterestLevel.valueOf(step);
						switch(level){
					case STARTCONV: return "POISuggestionQuestion";
					case DETAILS: return "DetailsSentence";
					case SIMILAR: return "POISuggestionQuestion";
					case NEWTOPIC: return "POISuggestionQuestion";
					default: return "";
				}
			}
		}return "";
		}
		return "POISuggestionQuestion";
	}
	
	public static ArrayList<String> createUmkoConcepts(ArrayList<String> concepts){
		ArrayList<String> umkoConcepts = new ArrayList<String>();
		for(String concept: concepts){
			umkoConcepts.add(toCamelCase(concept));
		}
		return umkoConcepts;
	}

	/**
	 * Keys and values are paired by position, and values are quoted: predicate "label", key "Spa"
	 * and value "Day spa" give (label Spa "Day spa"). Values past keys.size() are ignored.
	 */
	public static ArrayList<String> generateAssertions(String predicate, ArrayList<String> keys, ArrayList<String> values){
		ArrayList<String> assertions = new ArrayList<String>();
		for(int i = 0; i<keys.size(); i++){
			assertions.add("(" + predicate + " " + keys.get(i) + " \"" + values.get(i) + "\")");
		}
		return assertions;
	}

	/**
	 * Runs each line of the stream as an engine command, in order, and ignores each reply. It
	 * returns false on a read error, and lines already run stay applied. The reader uses the
	 * platform default charset, and try-with-resources closes the reader along with the stream.
	 */
	public static boolean loadTranscript(Umko umko, InputStream stream){
		String line = null;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(stream))) {
			line = br.readLine();
			while (line != null) {
				umko.executeCommand(line);	
				line = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	

}
