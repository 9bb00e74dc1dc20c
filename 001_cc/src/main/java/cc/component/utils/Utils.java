package cc.component.utils;

import cc.component.ConversationalComponent;
import cc.component.UmkoConversationalComponent;
import cc.component.types.CCUser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class that holds various basic functions used by sevices and other
 * classes.
 * 
 */
public class Utils {
	/**
	 * Messages go to the logger named after UmkoConversationalComponent, not after this class.
	 */
	private static Logger LOGGER = Logger.getLogger(UmkoConversationalComponent.class
			.getName());

	/**
	 * Extracts the position or index with highest value of a list of integers. <br>
	 * Example: [2,3,9,4,1] would give the output 2.
	 * 
	 * 
	 * @param list
	 *            The list with integers
	 * 
	 * @return The index which corresponds to the greatest value.
	 */
	public static int maxIndex(List<Integer> list) {
		// Nulls are skipped, and the strict ">" keeps the first index on ties: [4,9,9] gives 1. An
		// empty or all-null list gives -1.
		Integer index = 0;
		Integer maxIndex = -1;
		Integer max = null;

		for (Integer x : list) {
			if ((x != null) && ((max == null) || (x > max))) {
				max = x;
				maxIndex = index;
			}

			index++;
		}

		return maxIndex;
	}

	/**
	 * Converts an array of Strings (numbers in String) into a list of Integers.
	 * 
	 * 
	 * @param listStr
	 *            the array of numbers in string
	 * 
	 * @return the list of integers
	 */
	public static ArrayList<Integer> convertStrToInt(ArrayList<String> listStr) {
		// Any element that is not a plain integer, including null, throws NumberFormatException
		// and no partial list is returned. ["3","-7"] gives [3,-7].
		ArrayList<Integer> listInt = new ArrayList<Integer>();
		for (String el : listStr) {
			listInt.add(Integer.parseInt(el));
		}
		return listInt;

	}

	/**
	 * Creates a HashMap whose keys are taken from one list and whose values are
	 * kept on the position with a same index but in a different ArrayList.
	 * 
	 * 
	 * @param concepts
	 *            the list of concepts that will be the keys
	 * @param categories
	 *            the list of categories values
	 * 
	 * @return the HashMap of keys and values (concept:category)
	 */
	public static HashMap<String, String> createHMForFSConcepts(ArrayList<String> concepts,
			ArrayList<String> categories) {
		HashMap<String, String> FoursquareConcepts = new HashMap<String, String>();
		// categories must be at least as long as concepts, or get(i) throws
		// IndexOutOfBoundsException. Extra categories are ignored, and a repeated concept keeps
		// the category of its last position.
		for (int i = 0; i < concepts.size(); i++) {
			FoursquareConcepts.put(concepts.get(i), categories.get(i));
		}
		return FoursquareConcepts;
	}

	/**
	 * Deserializes a file with HashMap into the HashMap variable. This file
	 * contains all the concept -> category pairs from Foursquare.
	 * 
	 * 
	 * @return the HashMap with FS concept - category pairs
	 */
	public static HashMap<String, String> getHMForFSConcepts() {

		// Returns null on any caught failure, so callers must check the result.
		try (InputStream fis = UmkoConversationalComponent.class.getClassLoader().getResourceAsStream(
					"FSConcepts.ser"); ObjectInputStream ois = new ObjectInputStream(fis)) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) ois.readObject();
			return map;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Appends new knowledge to the user's ontology file. PERSONAL writes to the
	 * file "(user concept)Ontology.k", TEMP to "(user concept)Temp.k". If the
	 * file is not found on the class path, it is written to the class path root.
	 * If that fails as well, an "ontologies" folder is created for the personal
	 * ontology.
	 * 
	 * 
	 * @param user
	 *            the user whose ontology is written to
	 * @param newKnowledge
	 *            the text that is appended to the file
	 * @param fileType
	 *            the kind of ontology file to write to
	 * 
	 * @return the message that describes the result of writing
	 */
	public static String writeToOnt(CCUser user, String newKnowledge,
			UmkoConversationalComponent.Ontology fileType) {
		// create URL to the user's ontology file
		try {
			URL resource;
			// Every failure is reported only in the returned message, never thrown. A missing file
			// leads on to the fallbacks in the NullPointerException handler.
			switch (fileType) {
			case PERSONAL:
				resource = UmkoConversationalComponent.class.getClassLoader().getResource(
						user.getUserConcept().toString() + "Ontology.k");
				// getResource returns null when the file is not on the class path, so toURI()
				// throws the NullPointerException that starts the class path root fallback.
				String res = Paths.get(resource.toURI()).toFile().toString();
				// write the knowledge to the file
				PrintWriter writer;
				// Opened in append mode, so earlier knowledge in the file is kept and newKnowledge
				// is added after it with no separator.
				writer = new PrintWriter(new BufferedWriter(new FileWriter(res, true)));
				writer.print(newKnowledge);
				writer.close();
				LOGGER.log(Level.INFO, "Successfully written to {0}", res);
				break;
			case TEMP:
				resource = UmkoConversationalComponent.class.getClassLoader().getResource(
						user.getUserConcept().toString() + "Temp.k");
				res = Paths.get(resource.toURI()).toFile().toString();
				// write the knowledge to the file
				writer = new PrintWriter(new BufferedWriter(new FileWriter(res, true)));
				writer.print(newKnowledge);
				writer.close();
				LOGGER.log(Level.INFO, "Successfully written to {0}", res);
				break;
			}
			return "Successfully written.";
		} catch (IOException e) {
			LOGGER.severe("Could not write to personal ontology file. Either the ontologies folder doesn't exists or the user is new and doesn't have a file yet.");
			return "Couldn't write to ontology folder";
		} catch (URISyntaxException e) {
			LOGGER.severe("Could not get URL to ontology file. Either the ontologies folder doesn't exists or the user is new and doesn't have a file yet.");
			return "Couldn't write to ontology folder";
		} catch (NullPointerException e) {
			// the ontology file was not found, so it is written to the class
			// path root
			try {
				URL resource;
				switch (fileType) {
				case PERSONAL:
					// getResource("") gives the class path root directory. A null here throws
					// again and moves on to creating a folder.
					resource = ConversationalComponent.class.getClassLoader().getResource("");
					String res = Paths.get(resource.toURI()).toFile().toString();
					// write the knowledge to the file
					PrintWriter writer;
					writer = new PrintWriter(new BufferedWriter(new FileWriter(res + "/"
							+ user.getUserConcept().toString() + "Ontology.k", true)));
					writer.print(newKnowledge);
					writer.close();
					break;
				case TEMP:
					resource = ConversationalComponent.class.getClassLoader().getResource("");
					res = Paths.get(resource.toURI()).toFile().toString();
					// write the knowledge to the file
					writer = new PrintWriter(new BufferedWriter(new FileWriter(res + "/"
							+ user.getUserConcept().toString() + "Temp.k", true)));
					writer.print(newKnowledge);
					writer.close();
					break;
				}
				return "Successfully written.";
			} catch (NullPointerException e1) {
				try {
					LOGGER.severe("Folder doesn't exist (on that path). Check the PATH-TO-WORKSPACE\\.metadata\\.plugins\\org.eclipse.wst.server.core\\tmp1\\wtpwebapps\\MobisServerV0.2\\WEB-INF\\classes\\and create a folder called \"ontologies\" in it.");
					URL resource;
					String res, path;
					PrintWriter writer;
					Boolean success;
					// only the personal ontology gets a new folder; with no class path root, its path
					// starts from where the classes were loaded
					switch (fileType) {
					case PERSONAL:
						resource = ConversationalComponent.class.getProtectionDomain().getCodeSource()
								.getLocation();
						res = Paths.get(resource.toURI()).toFile().toString();
						// Every "eu" in that path is replaced. A path with no "eu" is left
						// unchanged, so the folder is that path itself.
						path = res.replaceAll("eu", "ontologies");
						// mkdirs returns false both when creation fails and when the folder
						// already exists, so both cases take the failure branch.
						success = (new File(path)).mkdirs();
						if (!success) {
							LOGGER.severe("Folder creation failed. Try to create it manually in:"
									+ res);
							return "Ontologies folder doesn't exist.";
						}
						// write the knowledge to the file
						writer = new PrintWriter(new BufferedWriter(new FileWriter(path + "/"
								+ user.getUserConcept().toString() + "Ontology.k", true)));
						writer.print(newKnowledge);
						writer.close();
						break;
					case TEMP:
						return "Couldn't write to ontology folder";
					}
					return "Successfully written.";
				} catch (URISyntaxException e2) {
					return "Couldn't write to ontology folder";
				} catch (IOException e2) {
					return "Couldn't write to ontology folder";
				}
			} catch (URISyntaxException e1) {
				LOGGER.severe("Could not get URL to ontology folder.");
				e1.printStackTrace();
				return "Couldn't write to ontology folder";
			} catch (IOException e1) {
				LOGGER.severe("Could not write to personal ontology file.");
				return "Couldn't write to ontology folder";
			}
		}
	}

	/**
	 * Gets the current system timestamp and converts it in a better format. The
	 * format is:
	 * <ul>
	 * <li>month</li>
	 * <li>day</li>
	 * <li>hours</li>
	 * <li>minutes</li>
	 * <li>seconds</li>
	 * </ul>
	 * Example: 1230145400 would be December 30th 14:54:00
	 * 
	 * 
	 * 
	 * @return the string timestamp in "system time" format.
	 */
	public static String getCurrentTime() {
		// Formatted in the default time zone. The pattern has no year, so the value only orders
		// times within one year.
		Timestamp currentTimestamp = new Timestamp(Calendar.getInstance().getTime().getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
		return sdf.format(currentTimestamp.getTime());
	}

	/**
	 * Compares two timestamps and returns the value of differences in minutes.
	 * 
	 * 
	 * @param current
	 *            the current timestamp
	 * @param previous
	 *            the older (previous) timestamp
	 * @param dateFormat
	 *            the format of both timestamps
	 * @return the time difference between the two timestamps (in minutes)
	 */
	public static long compareTimes(String current, String previous, String dateFormat) {
		try {
			// The locale only matters if dateFormat contains month or day names.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.GERMANY);
			Calendar curTime = Calendar.getInstance();
			Calendar lastTime = Calendar.getInstance();
			curTime.setTime(sdf.parse(current));
			lastTime.setTime(sdf.parse(previous));
			// The absolute value makes the argument order irrelevant.
			long gap = Math.abs(curTime.getTimeInMillis() - lastTime.getTimeInMillis());
			// Truncates to whole minutes: a 119 second gap gives 1. A parse failure also gives 0,
			// the same as equal times.
			return TimeUnit.MILLISECONDS.toMinutes(gap);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Compares two dates and returns the value of differences in hours.
	 */
	public static long compareTimes(Date current, Date previous) {
		Calendar curTime = Calendar.getInstance();
		Calendar lastTime = Calendar.getInstance();
		curTime.setTime(current);
		lastTime.setTime(previous);
		// Truncates to whole hours: a 90 minute gap gives 1.
		long gap = Math.abs(curTime.getTimeInMillis() - lastTime.getTimeInMillis());
		return TimeUnit.MILLISECONDS.toHours(gap);
	}

	/**
	 * Filter that removes all the quotes in sentences before the extraction.
	 * This is a very quick fix for a problem with user input that consists of a parts enclosed in
	 * quotes.<br>
	 * Example:The original sentence: 
	 * 				This is "a" sentence
	 * The sentence after this filter:
	 * 				This is a sentence
	 * 
	 * @param string
	 *            the sentence before filtering quotes
	 * 
	 * @return the sentence without quotes
	 */
	public static String removeQuotes(String string) {
		// Only straight double quotes are removed. Single quotes and typographic quotes stay.
		string = string.replaceAll("\"", "");
		return string;
	}

	/**
	 * Filter that removes spaces around brackets in sentences before the extraction. This is a very
	 * quick fix for a problem with user input that consists of a parts enclosed in brackets.<br>
	 * Example:The original sentence: 
	 * 				This place is mostly for ( "students" ) or ( "tourists" )
	 * The sentence after this filter: 
	 *				This place is mostly for("students") or("tourists")
	 * 
	 * @param string
	 *            the sentence before filtering spaces
	 * 
	 * @return the sentence without spaces around brackets
	 */
	public static String removeSpaceAfterBracket(String string) {
		// The patterns are regular expressions, so the brackets are escaped, and the backslash in
		// the replacement yields a literal bracket. " ( " needs a space on both sides. "a (b" is
		// left as it is.
		string = string.replaceAll(" \\( ", "\\(").replaceAll(" \\)", "\\)");
		return string;
	}

	/**
	 * Reads the start and end times from the route JSON and returns the travel time in
	 * hours, or -1 if the date could not be parsed.
	 */
	public static long timeOfTravel(String routeJSON) {
		long timeOfTravel = -1;
		// The offsets assume the form "starttime":"yyyy-MM-dd HH:mm:ss" with no whitespace. The
		// 9-character key plus the 3 characters ":" gives 12, and the 19-character date ends at
		// 31.
		int startInd = routeJSON.indexOf("starttime");
		String startTime = routeJSON.substring(startInd + 12, startInd + 31);
		// Same layout as the start time: the 7-character key plus 3 gives 10, and 10 + 19 gives
		// 29.
		int endInd = routeJSON.indexOf("endtime");
		String endTime = routeJSON.substring(endInd + 10, endInd + 29);
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date st = format.parse(startTime);
			Date et = format.parse(endTime);
			// The result is in whole hours, from compareTimes(Date, Date).
			timeOfTravel = compareTimes(et, st);
		} catch (ParseException ex) {
			LOGGER.log(Level.SEVERE, "Could not parse date!");
			ex.printStackTrace();
		}
		return timeOfTravel;
	}
}
