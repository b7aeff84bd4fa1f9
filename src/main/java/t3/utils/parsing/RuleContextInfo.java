package t3.utils.parsing;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What may come at the caret (see ParserHelper.collectCandidates): token types, each with the
 * tokens that must follow it, and preferred rules, each with the rule path that leads to it.
 */
public class RuleContextInfo {
	public final Map<Integer, List<Integer>> tokens = new LinkedHashMap<>();
	public final Map<Integer, List<Integer>> rules = new LinkedHashMap<>();

	void clear() {
		tokens.clear();
		rules.clear();
	}
}
