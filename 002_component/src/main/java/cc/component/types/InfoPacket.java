/*
 * Groups a list of Info records under one topic Concept, with an optional event ID; every
 * constructor chains to the topic-only one, so the topic is always set first.
 */
package cc.component.types;

import java.util.ArrayList;

public class InfoPacket {

	private Concept topic;
	private ArrayList<Info> information;
	private String eventID;
	
	/**
	 * The information list and event ID stay null until set.
	 */
	public InfoPacket(Concept _topic) {
		this.topic = _topic;
	}
	
	public InfoPacket(Concept _topic, ArrayList<Info> _info) {
		this(_topic);
		this.information = _info;
	}
	
	public InfoPacket(Concept _topic, ArrayList<Info> _info, String _event) {
		this(_topic);
		this.information = _info;
		this.eventID = _event;
	}
	
	public Concept getTopic() {
		return this.topic;
	}
	
	public void setTopic(Concept topic) {
		this.topic = topic;
	}

	/**
	 * Returns the stored list itself, so caller changes show up here.
	 */
	public ArrayList<Info> getInformation() {
		return information;
	}

	public void setInformation(ArrayList<Info> information) {
		this.information = information;
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}
}
