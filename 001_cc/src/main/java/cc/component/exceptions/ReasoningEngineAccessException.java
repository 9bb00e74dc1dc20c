package cc.component.exceptions;

/**
 * Thrown when the reasoning engine can't be reached or used.
 */
public class ReasoningEngineAccessException extends Exception {

	private static final long serialVersionUID = 1L;
}
