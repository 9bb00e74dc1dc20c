/*
 * Stand-in for the Umko reasoning engine, which can't be had here (see README.md).
 */
package si.ijs.umko.engine.types;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An s-expression such as (rating Food 3) or (and (a ?X) (b ?X)). Its terms are
 * atoms (names, ?VARIABLES, numbers and "strings", kept as written) or nested
 * statements.
 */
public class Statement {
	private final List<Object> terms;

	public Statement(String text) throws ParseException {
		List<String> tokens = tokenize(text);
		int[] position = { 0 };
		if (tokens.isEmpty() || !tokens.get(0).equals("(")) {
			throw new ParseException("A statement starts with '(': " + text, 0);
		}
		terms = parse(tokens, position, text).terms;
		if (position[0] != tokens.size()) {
			throw new ParseException("Text after the statement: " + text, position[0]);
		}
	}

	private Statement(List<Object> _terms) {
		terms = _terms;
	}

	public List<Object> getTerms() {
		return terms;
	}

	/** The first term, or "" where it is not an atom. */
	public String getHead() {
		return !terms.isEmpty() && terms.get(0) instanceof String ? (String) terms.get(0) : "";
	}

	/** This statement with each bound variable replaced by its value. */
	public Statement substitute(Map<String, String> binding) {
		List<Object> result = new ArrayList<Object>();
		for (Object term : terms) {
			if (term instanceof Statement) {
				result.add(((Statement) term).substitute(binding));
			} else {
				result.add(binding.getOrDefault(term, (String) term));
			}
		}
		return new Statement(result);
	}

	/** Every atom, nested ones included, in the order written. */
	public List<String> atoms() {
		List<String> atoms = new ArrayList<String>();
		for (Object term : terms) {
			if (term instanceof Statement) {
				atoms.addAll(((Statement) term).atoms());
			} else {
				atoms.add((String) term);
			}
		}
		return atoms;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < terms.size(); i++) {
			sb.append(i > 0 ? " " : "").append(terms.get(i));
		}
		return sb.append(")").toString();
	}

	private static Statement parse(List<String> tokens, int[] position, String text)
			throws ParseException {
		List<Object> terms = new ArrayList<Object>();
		position[0]++;
		while (position[0] < tokens.size()) {
			String token = tokens.get(position[0]);
			if (token.equals(")")) {
				position[0]++;
				return new Statement(terms);
			} else if (token.equals("(")) {
				terms.add(parse(tokens, position, text));
			} else {
				terms.add(token);
				position[0]++;
			}
		}
		throw new ParseException("Missing ')': " + text, text.length());
	}

	private static List<String> tokenize(String text) throws ParseException {
		List<String> tokens = new ArrayList<String>();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '(' || c == ')') {
				tokens.add(String.valueOf(c));
				i++;
			} else if (c == '"') {
				int end = text.indexOf('"', i + 1);
				if (end < 0) {
					throw new ParseException("Missing '\"': " + text, i);
				}
				tokens.add(text.substring(i, end + 1));
				i = end + 1;
			} else {
				int start = i;
				while (i < text.length() && !Character.isWhitespace(text.charAt(i))
						&& "()\"".indexOf(text.charAt(i)) < 0) {
					i++;
				}
				tokens.add(text.substring(start, i));
			}
		}
		return tokens;
	}
}
