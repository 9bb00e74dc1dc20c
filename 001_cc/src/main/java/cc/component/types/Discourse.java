/*
 * Holds one discourse: a topic concept, its sentences, two free-text strings and an optional
 * venue. Every constructor chains to the topic-only one, so unset fields keep their defaults: an
 * empty sentence list, empty strings and a null venue until setVenue is called.
 */
package cc.component.types;

import java.util.ArrayList;

public class Discourse {
	private Concept topic;
	/**
	 * Starts as an empty list, so a topic-only discourse returns an empty list rather than null.
	 */
	private ArrayList<Sentence> sentences = new ArrayList<Sentence>();
	private String newKnowledge = "";
	private String temp = "";
	private MobisVenue venue;
	
	public Discourse(Concept _topic){
		topic = _topic;
	}
	
	/**
	 * The caller's list is stored by reference, not copied, so later changes by either side are
	 * shared; passing null makes getSentences return null.
	 */
	public Discourse(Concept _topic, ArrayList<Sentence> _sentences){
		this(_topic);
		sentences = _sentences;
	}
	
	public Discourse(Concept _topic, ArrayList<Sentence> _sentences, String _newKnowledge){
		this(_topic);
		sentences = _sentences;
		newKnowledge = _newKnowledge;
	}
	
	public Discourse(Concept _topic, ArrayList<Sentence> _sentences, String _newKnowledge, String _temp){
		this(_topic);
		sentences = _sentences;
		newKnowledge = _newKnowledge;
		temp = _temp;
	}

	public ArrayList<Sentence> getSentences() {
		return sentences;
	}

	public String getNewKnowledge() {
		return newKnowledge;
	}
	
	public String getTemp(){
		return temp;
	}

	public MobisVenue getVenue() {
		return venue;
	}

	public void setVenue(MobisVenue venue) {
		this.venue = venue;
	}

}
