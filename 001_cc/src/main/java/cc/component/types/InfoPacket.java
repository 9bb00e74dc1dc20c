/*
 * A mutable per-user record that groups a list of Info items with an event id, route state, a
 * token, a conversation topic and two calendar records. Constructors set only the user, the info
 * list and the event id. Every other field stays null, or false for onRoute, until its setter is
 * called. No setter validates or copies its argument, so readers must null-check fields their
 * caller may not have filled.
 */
package cc.component.types;

import java.util.ArrayList;

/**
 * InfoPacket
 * A bean holding a user's information entities (Info) together with
 * route and appointment data.
 */

public class InfoPacket {
	private Concept user;
	/**
	 * Unlike the sentence list in Discourse, this has no empty default, so the single-argument
	 * constructor leaves it null.
	 */
	private ArrayList<Info> information;
	private String eventID;
	/**
	 * Stays false unless setOnRoute is called; no other field changes when it is set.
	 */
	private boolean onRoute;
	private String position;
	private String routeJSON;
	private String routePreference;
	private String userToken;
	private Concept convTopic;
	
	/**
	 * The current and previous appointments are independent fields; setting one never moves the
	 * old value into the other.
	 */
	private GoogleCalendarRecord appointment;
	private GoogleCalendarRecord previousAppointment;
	
	public InfoPacket(Concept _user){
		user = _user;
	}
	
	/**
	 * The list is kept by reference, so later additions by the caller show up through
	 * getInformation.
	 */
	public InfoPacket(Concept _user, ArrayList<Info> _info){
		this(_user);
		information = _info;
	}
	
	public InfoPacket(Concept _user, ArrayList<Info> _info, String _event){
		this(_user);
		information = _info;
		eventID = _event;
	}
	
	public ArrayList<Info> getInformation() {
		return information;
	}

	/**
	 * Replaces the list reference outright, and null is accepted.
	 */
	public void setInformation(ArrayList<Info> information) {
		this.information = information;
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public boolean isOnRoute() {
		return onRoute;
	}

	public void setOnRoute(boolean onRoute) {
		this.onRoute = onRoute;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getRouteJSON() {
		return routeJSON;
	}

	public void setRouteJSON(String routeJSON) {
		this.routeJSON = routeJSON;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public Concept getUser() {
		return user;
	}

	public void setUser(Concept user) {
		this.user = user;
	}

	public Concept getConvTopic() {
		return convTopic;
	}

	public void setConvTopic(Concept convTopic) {
		this.convTopic = convTopic;
	}

	public String getRoutePreference() {
		return routePreference;
	}

	public void setRoutePreference(String routePreference) {
		this.routePreference = routePreference;
	}

	public GoogleCalendarRecord getAppointment() {
		return appointment;
	}

	public void setAppointment(GoogleCalendarRecord appointment) {
		this.appointment = appointment;
	}

	public GoogleCalendarRecord getPreviousAppointment() {
		return previousAppointment;
	}

	public void setPreviousAppointment(GoogleCalendarRecord previousAppointment) {
		this.previousAppointment = previousAppointment;
	}
}
