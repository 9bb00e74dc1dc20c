/*
 * Carries one sentence, identified by the id passed to its only constructor, plus optional answer
 * suggestions, natural-language text, a question concept, a topic and an event id. Every field
 * except the id stays null until its setter runs, and all setters store what they are given
 * without checks or copies.
 */
package cc.component.types;

import java.util.ArrayList;

public class Sentence {
	private String sentenceId;
	/**
	 * Null until setAnswerSuggestions runs, so callers iterating it must check first.
	 */
	private ArrayList<Concept> answerSuggestions;
	private String nlRepresentation;
	private Concept questionConcept;
	private Concept topic;
	private String eventID;
	
	public Sentence (String _id){
		sentenceId = _id;
	}

	public String getSentenceId() {
		return sentenceId;
	}

	public void setSentenceId(String sentenceId) {
		this.sentenceId = sentenceId;
	}

	public ArrayList<Concept> getAnswerSuggestions() {
		return answerSuggestions;
	}

	/**
	 * Stores the caller's list by reference, so later edits to it are visible here.
	 */
	public void setAnswerSuggestions(ArrayList<Concept> answerSuggestions) {
		this.answerSuggestions = answerSuggestions;
	}
	
	public void setQuestionConcept(Concept _concept){
		questionConcept = _concept;
	}
	
	public Concept getQuestionConcept(){
		return questionConcept;
	}

	public String getNlRepresentation() {
		return nlRepresentation;
	}

	public void setNlRepresentation(String nlRepresentation) {
		this.nlRepresentation = nlRepresentation;
	}

	public Concept getTopic() {
		return topic;
	}

	public void setTopic(Concept topic) {
		this.topic = topic;
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}
}
