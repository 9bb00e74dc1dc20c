/*
 * Stand-in for the Umko reasoning engine, which can't be had here (see README.md).
 * It keeps concepts, facts and rules, and answers queries by matching them.
 */
package si.ijs.umko.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import si.ijs.umko.engine.kb.exceptions.UnknownConceptException;
import si.ijs.umko.engine.types.Statement;

/**
 * A knowledge base of concepts, facts and rules.
 * <ul>
 * <li>Commands, one a line: {@code add concept X}, {@code add assertion (...)},
 * {@code delete assertion (...)}, {@code answer (query)}; lines starting with ';' are
 * comments.</li>
 * <li>A rule is the assertion {@code (implies <condition> <conclusion>)}, the condition
 * one pattern or {@code (and ...)}; {@code (greaterThan ?X n)} and {@code (lessThan ?X n)}
 * compare numbers.</li>
 * <li>An answer lists the query's variables, then one row for each distinct answer,
 * every token followed by a tab and every line by a newline. The rows that rest on the
 * most recently asserted facts come first.</li>
 * </ul>
 */
public class Umko {
	private static final Set<String> BUILT_IN = new HashSet<String>(Arrays.asList(
			"implies", "and", "greaterThan", "lessThan"));

	private final Set<String> concepts = new HashSet<String>();
	private final Map<String, Fact> facts = new LinkedHashMap<String, Fact>();
	private final Map<String, Statement> rules = new LinkedHashMap<String, Statement>();
	private long clock;
	/**
	 * The facts and all that the rules derive from them, by predicate and arity; null once
	 * knowledge changes.
	 */
	private Map<String, List<Fact>> closure;

	private static class Fact {
		final Statement statement;
		final long recency;

		Fact(Statement _statement, long _recency) {
			statement = _statement;
			recency = _recency;
		}
	}

	private static class Row {
		final Map<String, String> binding;
		final long recency;

		Row(Map<String, String> _binding, long _recency) {
			binding = _binding;
			recency = _recency;
		}
	}

	/**
	 * Runs every line of a knowledge file as a command, and throws at the first line that
	 * fails.
	 */
	public void loadKnowledge(InputStream stream) throws IOException, ParseException,
			UnknownConceptException {
		if (stream == null) {
			throw new IOException("No knowledge to load.");
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(stream,
				StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				run(line);
			}
		} finally {
			br.close();
		}
	}

	/** Runs one command and returns its text, or the error. */
	public String executeCommand(String command) {
		try {
			return run(command);
		} catch (ParseException | UnknownConceptException | IOException e) {
			return "Error: " + e.getMessage();
		}
	}

	private String run(String command) throws ParseException, UnknownConceptException,
			IOException {
		String line = command.trim();
		if (line.isEmpty() || line.startsWith(";")) {
			return "";
		} else if (line.startsWith("add concept ")) {
			concepts.add(line.substring("add concept ".length()).trim());
		} else if (line.startsWith("add assertion ")) {
			addAssertion(new Statement(line.substring("add assertion ".length())));
		} else if (line.startsWith("delete assertion ")) {
			deleteAssertion(new Statement(line.substring("delete assertion ".length())));
		} else if (line.startsWith("answer ")) {
			return answer(new Statement(line.substring("answer ".length())));
		} else {
			throw new ParseException("Unknown command: " + line, 0);
		}
		return "OK";
	}

	/**
	 * Adds a fact or a rule; asserting a fact again makes it the most recent. IOException
	 * stands for a failing engine, which the callers handle.
	 */
	public void addAssertion(Statement statement) throws UnknownConceptException, IOException {
		for (String atom : statement.atoms()) {
			if (!isLiteral(atom) && !BUILT_IN.contains(atom) && !concepts.contains(atom)) {
				throw new UnknownConceptException(atom);
			}
		}
		String key = statement.toString();
		if (statement.getHead().equals("implies")) {
			rules.put(key, statement);
		} else {
			facts.remove(key);
			facts.put(key, new Fact(statement, ++clock));
		}
		closure = null;
	}

	public void deleteAssertion(Statement statement) {
		String key = statement.toString();
		facts.remove(key);
		rules.remove(key);
		closure = null;
	}

	private static boolean isLiteral(String atom) {
		return atom.startsWith("?") || atom.startsWith("\"") || atom.matches("-?\\d+(\\.\\d+)?");
	}

	private String answer(Statement query) {
		List<String> variables = new ArrayList<String>();
		for (String atom : query.atoms()) {
			if (atom.startsWith("?") && !variables.contains(atom)) {
				variables.add(atom);
			}
		}
		Map<String, Row> rows = new LinkedHashMap<String, Row>();
		for (Row row : solve(conditions(query), closure())) {
			List<String> values = new ArrayList<String>();
			for (String variable : variables) {
				values.add(row.binding.get(variable));
			}
			String key = values.toString();
			if (!rows.containsKey(key) || rows.get(key).recency < row.recency) {
				rows.put(key, row);
			}
		}
		List<Row> ordered = new ArrayList<Row>(rows.values());
		ordered.sort((a, b) -> Long.compare(b.recency, a.recency));
		StringBuilder sb = new StringBuilder();
		for (String variable : variables) {
			sb.append(variable).append('\t');
		}
		sb.append('\n');
		for (Row row : ordered) {
			for (String variable : variables) {
				sb.append(row.binding.get(variable)).append('\t');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private static List<Statement> conditions(Statement condition) {
		List<Statement> conditions = new ArrayList<Statement>();
		if (condition.getHead().equals("and")) {
			for (Object term : condition.getTerms().subList(1, condition.getTerms().size())) {
				conditions.add((Statement) term);
			}
		} else {
			conditions.add(condition);
		}
		return conditions;
	}

	/** Applies the rules to the facts until nothing new or more recent is derived. */
	private Map<String, List<Fact>> closure() {
		if (closure != null) {
			return closure;
		}
		Map<String, Fact> all = new LinkedHashMap<String, Fact>(facts);
		Map<String, List<Fact>> index = index(all);
		boolean changed = true;
		while (changed) {
			changed = false;
			List<Fact> derived = new ArrayList<Fact>();
			for (Statement rule : rules.values()) {
				Statement conclusion = (Statement) rule.getTerms().get(2);
				for (Row row : solve(conditions((Statement) rule.getTerms().get(1)), index)) {
					derived.add(new Fact(conclusion.substitute(row.binding), row.recency));
				}
			}
			for (Fact fact : derived) {
				Fact old = all.get(fact.statement.toString());
				if (old == null || old.recency < fact.recency) {
					all.put(fact.statement.toString(), fact);
					changed = true;
				}
			}
			if (changed) {
				index = index(all);
			}
		}
		closure = index;
		return index;
	}

	private static Map<String, List<Fact>> index(Map<String, Fact> known) {
		Map<String, List<Fact>> index = new HashMap<String, List<Fact>>();
		for (Fact fact : known.values()) {
			index.computeIfAbsent(indexKey(fact.statement), k -> new ArrayList<Fact>()).add(fact);
		}
		return index;
	}

	private static List<Row> solve(List<Statement> conditions, Map<String, List<Fact>> index) {
		List<Row> rows = new ArrayList<Row>();
		solve(conditions, 0, new HashMap<String, String>(), 0, index, rows);
		return rows;
	}

	private static String indexKey(Statement statement) {
		return statement.getHead() + "/" + statement.getTerms().size();
	}

	private static void solve(List<Statement> conditions, int i, Map<String, String> binding,
			long recency, Map<String, List<Fact>> index, List<Row> rows) {
		if (i == conditions.size()) {
			rows.add(new Row(binding, recency));
			return;
		}
		Statement condition = conditions.get(i);
		String head = condition.getHead();
		if (head.equals("greaterThan") || head.equals("lessThan")) {
			List<String> args = condition.substitute(binding).atoms();
			try {
				int order = Double.compare(Double.parseDouble(args.get(1)),
						Double.parseDouble(args.get(2)));
				if (head.equals("greaterThan") ? order > 0 : order < 0) {
					solve(conditions, i + 1, binding, recency, index, rows);
				}
			} catch (NumberFormatException e) {
				// an unbound or non-numeric argument compares false
			}
			return;
		}
		for (Fact fact : index.getOrDefault(indexKey(condition), Collections.<Fact> emptyList())) {
			Map<String, String> extended = match(condition, fact.statement,
					new HashMap<String, String>(binding));
			if (extended != null) {
				solve(conditions, i + 1, extended, Math.max(recency, fact.recency), index, rows);
			}
		}
	}

	private static Map<String, String> match(Statement pattern, Statement fact,
			Map<String, String> binding) {
		List<Object> p = pattern.getTerms();
		List<Object> f = fact.getTerms();
		if (p.size() != f.size()) {
			return null;
		}
		for (int i = 0; i < p.size(); i++) {
			if (p.get(i) instanceof Statement || f.get(i) instanceof Statement) {
				if (!(p.get(i) instanceof Statement && f.get(i) instanceof Statement)
						|| match((Statement) p.get(i), (Statement) f.get(i), binding) == null) {
					return null;
				}
			} else {
				String term = (String) p.get(i);
				String value = (String) f.get(i);
				if (term.startsWith("?")) {
					if (binding.containsKey(term) && !binding.get(term).equals(value)) {
						return null;
					}
					binding.put(term, value);
				} else if (!term.equals(value)) {
					return null;
				}
			}
		}
		return binding;
	}
}
