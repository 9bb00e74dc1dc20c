package cc.component.types;

/**
 * A user of the conversational component. User 5 is the concept CCUser5.
 */
public class CCUser {
	private Concept userConcept;

	public CCUser(long _id){
		userConcept = new Concept("CCUser" + _id);
	}

	public Concept getUserConcept() {
		return userConcept;
	}
}
