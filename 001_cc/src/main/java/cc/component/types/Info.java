/*
 * Pairs a piece of text with the Concept naming the sentence it comes from; both values can be
 * replaced after construction.
 */
package cc.component.types;

/**
 * This is a class to hold some information.
 */
public class Info {
	
	private String information;
	
	private Concept sentenceID;
	
	/**
	 * Leaves the information null until setInformation is called.
	 */
	public Info(Concept _sentenceID) {
		this.sentenceID = _sentenceID;
	}
	
	public Info(Concept _sentenceID, String info) {
		this.sentenceID = _sentenceID;
		this.information = info;
	}

	public String getInformation() {
		return information;
	}
	
	public void setInformation(String information) {
		this.information = information;
	}
	
	public Concept getSentenceID() {
		return sentenceID;
	}

	public void setSentenceID(Concept sentenceID) {
		this.sentenceID = sentenceID;
	}
}
