package cc.component;

import cc.component.exceptions.ReasoningEngineAccessException;
import cc.component.types.CCUser;
import cc.component.types.Concept;
import cc.component.types.Discourse;

/**
 * A conversational component: it keeps a user's knowledge and gives the
 * discourse (questions and answer options) for a concept.
 */
public interface ConversationalComponent {

	public Discourse getDiscourseForConcept(Concept _user);

	public boolean initializeForUser(CCUser user);

	public void createNewUser(CCUser user) throws ReasoningEngineAccessException;
}
