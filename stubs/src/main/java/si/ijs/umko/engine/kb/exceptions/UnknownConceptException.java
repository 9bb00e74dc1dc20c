/*
 * Stand-in for the Umko reasoning engine, which can't be had here (see README.md).
 */
package si.ijs.umko.engine.kb.exceptions;

/**
 * Thrown where an assertion names a concept that the engine doesn't know.
 */
public class UnknownConceptException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownConceptException(String concept) {
		super("Unknown concept: " + concept);
	}
}
