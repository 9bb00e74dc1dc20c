package cc.component.types;

/**
 * A concept of the knowledge base. Its id is the name written into engine
 * statements; the NL name is what a user is shown.
 */
public class Concept {
	private String conceptId;
	private String nlName;

	public Concept(String _id){
		conceptId = _id;
	}

	public String getConceptId() {
		return conceptId;
	}

	public String getNLName() {
		return nlName;
	}

	public void setNLName(String nlName) {
		this.nlName = nlName;
	}

	@Override
	public String toString() {
		return conceptId;
	}
}
