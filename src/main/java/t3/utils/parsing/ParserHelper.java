package t3.utils.parsing;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.Vocabulary;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.atn.ATNState;
import org.antlr.v4.runtime.atn.PrecedencePredicateTransition;
import org.antlr.v4.runtime.atn.RuleStartState;
import org.antlr.v4.runtime.atn.RuleStopState;
import org.antlr.v4.runtime.atn.RuleTransition;
import org.antlr.v4.runtime.atn.Transition;
import org.antlr.v4.runtime.misc.IntervalSet;

/**
 * Code completion core for an ANTLR parser: walks the parser's ATN over the tokens up to the caret
 * and collects the token types that may come at the caret, and the "preferred" rules (such as
 * table or column names) that may start there. The parser is only used for its ATN, vocabulary
 * and token stream; it need not have parsed anything.
 */
public class ParserHelper {

	/** A follow set of a rule start state, with the rule path to it. */
	private static final class FollowSet {
		IntervalSet intervals;
		List<Integer> path = new ArrayList<>();
		List<Integer> following = new ArrayList<>();
	}

	private static final class FollowSets {
		List<FollowSet> sets = new ArrayList<>();
		IntervalSet combined = new IntervalSet();
	}

	private static final class PipelineEntry {
		final ATNState state;
		final int tokenIndex;

		PipelineEntry(ATNState state, int tokenIndex) {
			this.state = state;
			this.tokenIndex = tokenIndex;
		}
	}

	private final Parser parser;
	private final ATN atn;
	private final Vocabulary vocabulary;
	private final String[] ruleNames;
	private Set<Integer> preferredRules;
	private final Set<Integer> ignoredTokens;

	private final List<Token> tokens = new ArrayList<>();
	private final Deque<Integer> precedenceStack = new ArrayDeque<>();
	private final Map<Integer, Map<Integer, Set<Integer>>> shortcutMap = new HashMap<>();
	private final Map<Integer, FollowSets> followSetsByState = new HashMap<>();
	private final RuleContextInfo candidates = new RuleContextInfo();

	public ParserHelper(Parser parser, Set<Integer> preferredRules, Set<Integer> ignoredTokens) {
		this.parser = parser;
		this.atn = parser.getATN();
		this.vocabulary = parser.getVocabulary();
		this.ruleNames = parser.getRuleNames();
		this.preferredRules = preferredRules != null ? preferredRules : new HashSet<>();
		this.ignoredTokens = ignoredTokens != null ? ignoredTokens : new HashSet<>();
	}

	public Vocabulary getVocabulary() {
		return vocabulary;
	}

	public String[] getRuleNames() {
		return ruleNames;
	}

	/**
	 * The rules collected as candidates instead of the tokens that start them.
	 */
	public void setPreferredRules(Set<Integer> preferredRules) {
		this.preferredRules = preferredRules != null ? preferredRules : new HashSet<>();
		shortcutMap.clear();
	}

	/**
	 * Drops the state of the last collection.
	 */
	public void reset() {
		tokens.clear();
		precedenceStack.clear();
		shortcutMap.clear();
		candidates.clear();
	}

	/**
	 * Collects what may come at the token with the given index, parsing from the start of the given
	 * context (null: from the first token, with the grammar's first rule).
	 */
	public RuleContextInfo collectCandidates(int caretTokenIndex, ParserRuleContext context) {
		reset();
		TokenStream stream = parser.getInputStream();
		int offset = context != null && context.getStart() != null ? context.getStart().getTokenIndex() : 0;
		while (offset < stream.size()) {
			Token token = stream.get(offset++);
			if (token.getChannel() == Token.DEFAULT_CHANNEL) {
				tokens.add(token);
			}
			if (token.getTokenIndex() >= caretTokenIndex || token.getType() == Token.EOF) {
				break;
			}
		}
		if (tokens.isEmpty()) {
			return candidates;
		}
		int startRule = context != null ? context.getRuleIndex() : 0;
		processRule(atn.ruleToStartState[startRule], 0, new LinkedList<>(), 0);
		return candidates;
	}

	private boolean translateStackToRuleIndex(List<Integer> ruleStack) {
		if (preferredRules.isEmpty()) {
			return false;
		}
		for (int i = 0; i < ruleStack.size(); i++) {
			Integer rule = ruleStack.get(i);
			if (preferredRules.contains(rule)) {
				List<Integer> path = new ArrayList<>(ruleStack.subList(0, i));
				if (!path.equals(candidates.rules.get(rule))) {
					candidates.rules.put(rule, path);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The tokens that follow the transition's target unconditionally, one token each.
	 */
	private List<Integer> getFollowingTokens(Transition transition) {
		List<Integer> result = new ArrayList<>();
		Deque<ATNState> pipeline = new ArrayDeque<>();
		Set<ATNState> seen = new HashSet<>();
		pipeline.push(transition.target);
		while (!pipeline.isEmpty()) {
			ATNState state = pipeline.pop();
			if (!seen.add(state)) {
				continue;
			}
			for (Transition t : state.getTransitions()) {
				if (t.getSerializationType() == Transition.ATOM) {
					if (!t.isEpsilon()) {
						List<Integer> list = t.label().toList();
						if (list.size() == 1 && !ignoredTokens.contains(list.get(0))) {
							result.add(list.get(0));
							pipeline.push(t.target);
						}
					} else {
						pipeline.push(t.target);
					}
				}
			}
		}
		return result;
	}

	private FollowSets followSets(ATNState start) {
		FollowSets sets = followSetsByState.get(start.stateNumber);
		if (sets == null) {
			sets = new FollowSets();
			RuleStopState stop = atn.ruleToStopState[start.ruleIndex];
			collectFollowSets(start, stop, sets.sets, new HashSet<>(), new LinkedList<>());
			for (FollowSet set : sets.sets) {
				sets.combined.addAll(set.intervals);
			}
			followSetsByState.put(start.stateNumber, sets);
		}
		return sets;
	}

	private void collectFollowSets(ATNState state, ATNState stop, List<FollowSet> result, Set<ATNState> seen,
			LinkedList<Integer> ruleStack) {
		if (!seen.add(state)) {
			return;
		}
		if (state == stop || state.getStateType() == ATNState.RULE_STOP) {
			FollowSet set = new FollowSet();
			set.intervals = IntervalSet.of(Token.EPSILON);
			set.path = new ArrayList<>(ruleStack);
			result.add(set);
			return;
		}
		for (Transition transition : state.getTransitions()) {
			if (transition.getSerializationType() == Transition.RULE) {
				RuleTransition rule = (RuleTransition) transition;
				if (ruleStack.contains(rule.target.ruleIndex)) {
					continue;
				}
				ruleStack.addLast(rule.target.ruleIndex);
				collectFollowSets(rule.target, stop, result, seen, ruleStack);
				ruleStack.removeLast();
			} else if (transition.isEpsilon()) {
				collectFollowSets(transition.target, stop, result, seen, ruleStack);
			} else if (transition.getSerializationType() == Transition.WILDCARD) {
				FollowSet set = new FollowSet();
				set.intervals = IntervalSet.of(Token.MIN_USER_TOKEN_TYPE, atn.maxTokenType);
				set.path = new ArrayList<>(ruleStack);
				result.add(set);
			} else {
				IntervalSet label = transition.label();
				if (label != null && label.size() > 0) {
					if (transition.getSerializationType() == Transition.NOT_SET) {
						label = label.complement(IntervalSet.of(Token.MIN_USER_TOKEN_TYPE, atn.maxTokenType));
					}
					FollowSet set = new FollowSet();
					set.intervals = label;
					set.path = new ArrayList<>(ruleStack);
					set.following = getFollowingTokens(transition);
					result.add(set);
				}
			}
		}
	}

	private void addToken(int symbol, List<Integer> following) {
		if (ignoredTokens.contains(symbol)) {
			return;
		}
		List<Integer> known = candidates.tokens.get(symbol);
		if (known == null) {
			candidates.tokens.put(symbol, following);
		} else if (!known.equals(following)) {
			candidates.tokens.put(symbol, new ArrayList<>());
		}
	}

	/**
	 * Walks one rule from its start state with the token at tokenIndex next; returns the token
	 * indexes the rule can end at.
	 */
	private Set<Integer> processRule(RuleStartState startState, int tokenIndex, LinkedList<Integer> callStack, int precedence) {
		Map<Integer, Set<Integer>> positions = shortcutMap.computeIfAbsent(startState.ruleIndex, k -> new HashMap<>());
		Set<Integer> cached = positions.get(tokenIndex);
		if (cached != null) {
			return cached;
		}
		Set<Integer> result = new HashSet<>();
		FollowSets sets = followSets(startState);
		callStack.addLast(startState.ruleIndex);
		try {
			if (tokenIndex >= tokens.size() - 1) {
				// at the caret
				if (preferredRules.contains(startState.ruleIndex)) {
					translateStackToRuleIndex(callStack);
				} else {
					for (FollowSet set : sets.sets) {
						List<Integer> fullPath = new ArrayList<>(callStack);
						fullPath.addAll(set.path);
						if (!translateStackToRuleIndex(fullPath)) {
							for (int symbol : set.intervals.toList()) {
								if (symbol != Token.EPSILON) {
									addToken(symbol, set.following);
								}
							}
						}
					}
				}
				return result;
			}
			int symbol = tokens.get(tokenIndex).getType();
			if (!sets.combined.contains(Token.EPSILON) && !sets.combined.contains(symbol)) {
				return result;
			}
			if (startState.isLeftRecursiveRule) {
				precedenceStack.push(precedence);
			}
			Deque<PipelineEntry> pipeline = new ArrayDeque<>();
			pipeline.push(new PipelineEntry(startState, tokenIndex));
			while (!pipeline.isEmpty()) {
				PipelineEntry entry = pipeline.pop();
				int current = tokens.get(entry.tokenIndex).getType();
				boolean atCaret = entry.tokenIndex >= tokens.size() - 1;
				if (entry.state.getStateType() == ATNState.RULE_STOP) {
					result.add(entry.tokenIndex);
					continue;
				}
				for (Transition transition : entry.state.getTransitions()) {
					switch (transition.getSerializationType()) {
					case Transition.RULE: {
						RuleTransition rule = (RuleTransition) transition;
						Set<Integer> ends = processRule((RuleStartState) rule.target, entry.tokenIndex, callStack, rule.precedence);
						for (int end : ends) {
							pipeline.push(new PipelineEntry(rule.followState, end));
						}
						break;
					}
					case Transition.PREDICATE:
						// semantic predicates are not evaluated here
						pipeline.push(new PipelineEntry(transition.target, entry.tokenIndex));
						break;
					case Transition.PRECEDENCE: {
						PrecedencePredicateTransition predicate = (PrecedencePredicateTransition) transition;
						if (precedenceStack.isEmpty() || predicate.precedence >= precedenceStack.peek()) {
							pipeline.push(new PipelineEntry(transition.target, entry.tokenIndex));
						}
						break;
					}
					case Transition.WILDCARD:
						if (atCaret) {
							if (!translateStackToRuleIndex(callStack)) {
								for (int token : IntervalSet.of(Token.MIN_USER_TOKEN_TYPE, atn.maxTokenType).toList()) {
									addToken(token, Collections.emptyList());
								}
							}
						} else {
							pipeline.push(new PipelineEntry(transition.target, entry.tokenIndex + 1));
						}
						break;
					default: {
						if (transition.isEpsilon()) {
							pipeline.push(new PipelineEntry(transition.target, entry.tokenIndex));
							break;
						}
						IntervalSet label = transition.label();
						if (label != null && label.size() > 0) {
							if (transition.getSerializationType() == Transition.NOT_SET) {
								label = label.complement(IntervalSet.of(Token.MIN_USER_TOKEN_TYPE, atn.maxTokenType));
							}
							if (atCaret) {
								if (!translateStackToRuleIndex(callStack)) {
									List<Integer> list = label.toList();
									boolean addFollowing = list.size() == 1;
									for (int token : list) {
										addToken(token, addFollowing ? getFollowingTokens(transition) : new ArrayList<>());
									}
								}
							} else if (label.contains(current)) {
								pipeline.push(new PipelineEntry(transition.target, entry.tokenIndex + 1));
							}
						}
						break;
					}
					}
				}
			}
			if (startState.isLeftRecursiveRule) {
				precedenceStack.pop();
			}
			positions.put(tokenIndex, result);
			return result;
		} finally {
			callStack.removeLast();
		}
	}
}
