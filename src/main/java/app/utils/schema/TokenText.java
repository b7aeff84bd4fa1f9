package app.utils.schema;

import static java.lang.Math.max;
import static java.lang.Math.min;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.lang3.StringEscapeUtils;

import app.utils.parser.tree.LiteralExpressionContext;
import app.utils.parser.tree.SingleExpressionContext;
import app.utils.parser.tree.LiteralContext;
import app.utils.parser.tree.EosContext;

/**
 * Offsets are character positions in the text; token indexes are positions in the token stream.
 */
public class TokenText {

	protected static final String lineCommentStart = "//";
	protected static final String blockCommentStart = "/*";
	protected static final String blockCommentEnd = "*/";
	protected static final String singleQuote = "'";
	protected static final String doubleQuote = "\"";
	/**
	 * Matches text holding at least one word character; \w already covers digits and underscore.
	 */
	protected static final Pattern wordPattern = Pattern.compile(".*[_\\d\\w].*");

	/**
	 * min and max tolerate tokens or intervals whose end precedes the start, as ANTLR gives for
	 * empty tokens and contexts.
	 */
	protected static int tokenMinOffset(Token t) {
		return min(t.getStartIndex(), t.getStopIndex());
	}

	protected static int tokenMaxOffset(Token t) {
		return max(t.getStartIndex(), t.getStopIndex());
	}

	protected static int intervalMin(Interval i) {
		return min(i.a, i.b);
	}

	protected static int intervalMax(Interval i) {
		return max(i.a, i.b);
	}

	protected static Token firstToken(ParserRuleContext ctx) {
		Token start = ctx.getStart();
		Token stop = ctx.getStop();
		if (start.getTokenIndex() > stop.getTokenIndex()) {
			// reverse invalid indexes
			start = stop;
		}
		return start;
	}

	protected static Token lastToken(ParserRuleContext ctx) {
		Token stop = ctx.getStop();
		Token start = ctx.getStart();
		if (stop.getTokenIndex() < start.getTokenIndex()) {
			// reverse invalid indexes
			stop = start;
		}
		return stop;
	}

	/**
	 * Finds the token at the given text position, descending into the child that
	 * contains it and otherwise scanning the remaining token range.
	 */
	protected static Token findTokenAt(ParseTree tree, CommonTokenStream stream, int position) {
		// Returns null for a null tree or when no token in the narrowed range spans the position;
		// token offsets are inclusive at both ends.
		Token result = null;
		if (tree != null) {
			// initialize bounds to lowest and highest index of the token stream
			int min = 0; // lowest index
			int max = stream.size() - 1; // highest index
			for (int i = 0; i < tree.getChildCount(); i++) {
				ParseTree child = tree.getChild(i);
				Interval si = child.getSourceInterval();
				int startIndex = intervalMin(si);
				int stopIndex = intervalMax(si);
				// Children without tokens have negative bounds and leave the range unchanged.
				if (startIndex >= 0 && stopIndex >= 0) {
					Token firstToken = stream.get(startIndex);
					Token lastToken = stream.get(stopIndex);
					// max never drops below min minus one, so the range may become empty but no
					// further inverted. Example: min 5 and a child at token 3 give max 4, an empty
					// scan.
					if (position < firstToken.getStartIndex()) {
						// limit the upper bound to the tokens before this child
						max = max(max(0, min - 1), min(max, firstToken.getTokenIndex() - 1));
					}
					else if (position > lastToken.getStopIndex()) {
						// limit the lower bound to the tokens after this child
						min = min(lastToken.getTokenIndex() + 1, max(min, lastToken.getTokenIndex() + 1));
					}
					else {
						result = findTokenAt(child, stream, position);
						break;
					}
				}
			}
			if (result == null) {
				// has no child tree that contains the location
				for (int i = min; i <= max; i++) {
					Token token = stream.get(i);
					if (position >= token.getStartIndex() && position <= token.getStopIndex()) {
						result = token;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * @return true if the string is a valid simple java identifier
	 */
	public static boolean isJavaIdentifier(String ref) {
		// An empty string yields true, since the loop never runs.
		boolean result = true;
		for (int i = 0; i < ref.length(); i++) {
			if (i == 0 && !Character.isJavaIdentifierStart(ref.charAt(i))) {
				result = false;
				break;
			}
			else {
				if (i > 0 && !Character.isJavaIdentifierPart(ref.charAt(i))) {
					result = false;
					break;
				}
			}
		}
		return result;
	}	
	
	@SuppressWarnings("unchecked")
	protected static <T> T findNodeForToken(ParserRuleContext tree, Token token, Class<T> type) {
		if (token == null) {
			return null;
		}
		else {
			return findNodeOfTypeAt(tree, token.getTokenIndex(), type);
		}
	}

	
	/**
	 * Descends into the first rule child containing the index that yields a match; otherwise this
	 * node is kept if it has the type, else null.
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T findNodeOfTypeAt(ParserRuleContext tree, int index, Class<T> type) {
		T result = null;
		if (type.isInstance(tree)) {
			result = type.cast(tree);
		}
		List list = Collections.emptyList();
		if (tree.children != null) {
			list = tree.children;
		}
		Interval containedRegion = Interval.of(index, index);
		for (ParseTree child : (List<ParseTree>) list) {
			if (child.getSourceInterval().properlyContains(containedRegion) &&
				child instanceof ParserRuleContext) {
				T next = (T) findNodeOfTypeAt((ParserRuleContext) child, index, (Class) type);
				if (next != null) {
					result = next;
					break;
				}
			}
		}
		return result;
	}

	protected static ParserRuleContext findContextForToken(ParserRuleContext tree, Token token) {
		if (token == null) {
			return null;
		}
		else {
			return findNodeOfTypeAt(tree, token.getTokenIndex(), ParserRuleContext.class);
		}
	}

	/**
	 * Walks left one token at a time and stops at index 0 even if the predicate never holds. The
	 * token must not be null.
	 */
	protected static Token scanBackUntil(CommonTokenStream stream, Token token, Predicate tokenPredicate) {
		Token result = token;
		while (result.getTokenIndex() > 0 && !tokenPredicate.test(result)) {
			result = stream.get(result.getTokenIndex() - 1);
		}
		return result;
	}

	protected static Token scanBackToBreak(CommonTokenStream stream, Token token) {
		return scanBackUntil(stream, token, t -> 
			((Token) t).getType() == 133 || 
			((Token) t).getType() == 134);
	}

	/**
	 * Example: token abc at offsets 10 to 12 with offset 12 gives ab, past 12 gives abc, at or
	 * before 10 the empty string.
	 */
	static String textBeforeOffset(Token token, int offset) {
		String result = "";
		int tokenStart = token.getStartIndex();
		int tokenStop = token.getStopIndex();
		if (tokenStart >= 0) {
			if (offset > tokenStart) {
				result = token.getText().substring(0, max(0, min(tokenStop + 1, offset) - tokenStart));
			}
		}
		return result;
	}

	/**
	 * Example: token abc at 10 to 12 with offset 11 gives bc. An offset below the token start
	 * makes substring throw.
	 */
	static String textAfterOffset(Token token, int offset) {
		String result = "";
		int tokenStart = token.getStartIndex();
		int tokenStop = token.getStopIndex();
		String text = token.getText();
		if (tokenStart >= 0) {
			if (offset <= tokenStop) {
				result = text.substring(offset - tokenStart);
			}
		}
		return result;
	}

	/**
	 * @param tree     is the parse tree context to search
	 * @param stream   contains the parsed token stream
	 * @param position is the text position to search for
	 * @param mode     selects whether the match must contain the position or may
	 *                 be the closest context to the left of it
	 * @return the deepest context found at the given position
	 */
	public static ParserRuleContext findDeepestContext(ParserRuleContext tree, CommonTokenStream stream, int position, PositionMode mode) {
		// The right match is the last rule child ending at or after the position; the left match
		// is the last one starting before it, cleared by a later terminal or ; terminator. The
		// scan ends at a child starting after the position.
		ParserRuleContext result = tree;
		if (tree.children == null) {
			return result;
		}
		ParserRuleContext rightMatch = null;
		ParserRuleContext leftMatch = null;
		for (int i = 0; i < tree.children.size(); i++) {
			ParseTree child = tree.children.get(i);
			Interval si = child.getSourceInterval();
			int startIndex = intervalMin(si);
			int stopIndex = intervalMax(si);
			if (startIndex < 0 || stopIndex < 0) {
				continue;
			}
			Token firstToken = stream.get(startIndex);
			Token lastToken = stream.get(stopIndex);
			int findStartOffset = tokenMinOffset(firstToken);
			int findStopOffset = tokenMaxOffset(lastToken);
			// startIndex differs from a only for a reversed interval; the shift places the empty
			// context between its neighbouring tokens.
			if (startIndex != si.a) {
				// reversed source interval: shift the offsets between the surrounding tokens
				findStartOffset = findStartOffset + 1;
				findStopOffset = Math.max(findStartOffset, findStopOffset - 1);
			}
			if (child instanceof ParserRuleContext) {
				ParserRuleContext cc = (ParserRuleContext) child;
				if (findStartOffset > position) {
					// children starting after the position are not considered
					break;
				}
				if (cc instanceof EosContext) {
					String cct = cc.getText().trim();
					// Blank or <EOF> terminators affect neither match.
					if (cct.isEmpty() || "<EOF>".equals(cct)) {
						continue;
					}
					if (cct.contains(";")) {
						// a ; before the position resets the left match
						if (findStartOffset < position) {
							leftMatch = null;
							if (findStopOffset >= position) {
								rightMatch = cc;
							}
							continue;
						}
					}
				}
				if (findStopOffset >= position) {
					rightMatch = cc;
				}
				if (findStartOffset < position) {
					leftMatch = cc;
				}
			}
			else {
				if (findStartOffset < position) {
					// a terminal before the position resets the left match
					leftMatch = null;
				}
			}
		}
		if (leftMatch == null) {
			leftMatch = rightMatch;
		}
		if (PositionMode.ExactPosition == mode && rightMatch != null) {
			result = findDeepestContext(rightMatch, stream, position, mode);
		}
		else if (PositionMode.ClosestToTheLeft == mode && leftMatch != null) {
			result = findDeepestContext(leftMatch, stream, position, mode);
		}
		return result;
	}

	protected static String symbolNameAt(SingleExpressionContext contextNode, int position) {
		String result = null;
		if (contextNode instanceof LiteralExpressionContext) {
			LiteralContext statement = ((LiteralExpressionContext) contextNode).getBody();
			// Null unless the expression is a LiteralExpressionContext whose body has a number token.
			if (statement.getNumber() != null) {
				Token token = statement.getNumber().getSymbol();
				result = unescapedStringAt(token, position);
			}
		}
		return result;
	}

	protected static String unescapedStringAt(Token token, int position) {
		String result = null;
		int tokenStart = token.getStartIndex();
		int tokenStop = token.getStopIndex();
		String tokenText = token.getText();
		if (tokenStart >= 0 && tokenStop >= tokenStart) {
			// Only tokens of type 131 at or before the position; one leading character is dropped.
			// Example: xaby at 10 to 13 with position 12 gives a, past 13 gives ab.
			if (position >= tokenStart && token.getType() == 131) {
				int headerChars = min(1, tokenText.length());
				result = StringEscapeUtils.unescapeEcmaScript(
					tokenText.substring(headerChars, max(headerChars, min(tokenStop, position) - tokenStart)));
			}
		}
		return result;
	}

	/**
	 * @param leftMatch  is the token to scan the stream ahead from
	 * @param position   is the offset up to which the stream is scanned
	 * @param tokenRange is the stream to scan for line breaks from the given token
	 * @return whether there is a line break between the given token and the
	 *         given position in the given stream
	 */
	protected static boolean hasLineBreakAfter(Token leftMatch, int position, CommonTokenStream tokenRange) {
		// Type 134 sets the result, type 2 adds a newline in its text, and any other token except
		// 133 resets it, so only breaks after the last such token count.
		boolean result = false;
		for (int i = leftMatch.getTokenIndex(); i < tokenRange.size(); i++) {
			Token t = tokenRange.get(i);
			int stopOffset = tokenMaxOffset(t);
			if (stopOffset >= position) {
				break;
			}
			else if (t.getType() == 134) {
				result = true;
			}
			else if (t.getType() != 133) {
				// tokens of type 133 leave the result unchanged
				if (t.getType() == 2) {
					// keep a line break found in the token text
					result |= t.getText().contains("\n");
				}
				else {
					result = false;
				}
			}
		}
		return result;
	}

	protected static boolean isStatementStart(CommonTokenStream stream, Token leftMatch, int position) {
		boolean result = false;
		if (stream == null || stream.size() == 0) {
			return result;
		}
		if (leftMatch == null) {
			Token firstToken = stream.get(0);
			result = firstToken.getType() == 7 || isStatementStart(stream, stream.get(0), position);
		}
		else if (stream.size() - 1 > leftMatch.getTokenIndex() + 1) {
			Token after = stream.get(leftMatch.getTokenIndex() + 1);
			if (after.getType() == 7) {
				result = true;
			}
			else if (leftMatch.getStopIndex() < position && wordPattern.matcher(after.getText()).matches()) {
				result = isStatementStart(stream, after, position);
			}
		}
		return result;
	}

	protected static ParserRuleContext previousSibling(ParserRuleContext context) {
		ParserRuleContext result = null;
		if (context != null) {
			ParserRuleContext parent = context.getParent();
			if (parent != null) {
				// set parent context as substitution if there is no proper sibling
				result = parent;
				int currentIndex = parent.children.indexOf(context);
				// A terminal or missing previous sibling leaves the parent as result; a root
				// context gives null.
				if (currentIndex > 0) {
					ParseTree pt = parent.children.get(currentIndex - 1);
					if (pt instanceof ParserRuleContext) {
						result = (ParserRuleContext) pt;
					}
				}
			}
		}
		return result;
	}

	/**
	 * @param left   is the token left of the given position (the lexical context
	 *               will be the text right of it)
	 * @param offset text character position to derive lex state from
	 */
	protected static LexState lexStateAt(CommonTokenStream stream, Token left, int offset) {
		// Walks characters backwards from the offset through earlier tokens, gathering quote and
		// comment markers; the state recorded at the first line end decides the result unless a
		// block comment opens.
		LexState result = LexState.Unknown;		
		if (left == null) {
			result = stream.size() == 0 ? LexState.Unknown : LexState.Code;
		}
		else {
			Token token = left;
			String header = textBeforeOffset(token, offset);
			String lastChar = "";
			String lexState = "";
			String lineState = null;
			for (int i = header.length() - 1; header != null && i < header.length(); ) {
				// scan stream and reset offset position as required
				String c = i < 0 ? "" : header.substring(i, i + 1);
				// Characters of type 131 tokens are blanked, so their content sets no state.
				if (token.getType() == 131) {
					c = "";
				}
				if (header.startsWith(blockCommentStart) && header.endsWith(blockCommentEnd)) {
					c = "";
				}
				// Prepending keeps lastChar as the text rightwards from here since the last
				// marker; the second slash read makes // and a line comment state.
				lastChar = c + lastChar;
				if (lastChar.startsWith(lineCommentStart)) {
					lastChar = "";
					lexState = lineCommentStart;
				}
				if (lastChar.startsWith(singleQuote)) {
					lastChar = "";
					lexState = singleQuote;
				}
				else if (lastChar.startsWith(doubleQuote)) {
					lastChar = "";
					lexState = doubleQuote;
				}
				else if (lastChar.startsWith(blockCommentStart)) {
					lastChar = "";
					lexState = blockCommentStart + lexState;
				}
				else if (lastChar.startsWith(blockCommentEnd)) {
					lastChar = "";
					lexState = blockCommentEnd + lexState;
				}
				// At the token's first character the scan moves to the previous token; at the
				// stream start token becomes null, which ends the scan below.
				if (i <= 0) {
					int tokenIndex = token.getTokenIndex();
					token = null;
					if (tokenIndex > 0) {
						token = stream.get(tokenIndex - 1);
						header = textBeforeOffset(token, offset);
					}
					i = header.length();
				}
				if (token == null || "\n".equals(c)) {
					// the state at the first line end found is kept
					if (lineState == null) {
						lineState = lexState;
					}
					if (lexState.startsWith(blockCommentStart)) {
						result = LexState.MultiLineComment;
						break;
					}
					else if (token == null || lineState.endsWith(blockCommentEnd)) {
						if (lineState.startsWith(lineCommentStart)) {
							result = LexState.SingleLineComment;
							break;
						}
						else if (lineState.endsWith(singleQuote)) {
							result = LexState.UnterminatedSingleQuoteStringLiteral;
							break;
						}
						else if (lineState.endsWith(doubleQuote)) {
							result = LexState.UnterminatedDoubleQuoteStringLiteral;
							break;
						}
						else if (left.getStopIndex() >= offset && left.getType() == 131) {
							// The left token reaches the offset: its first character decides the
							// result, otherwise Unknown stays.
							if (left.getText().startsWith(singleQuote)) {
								result = LexState.TerminatedSingleQuoteStringLiteral;
								break;
							}
							else if (left.getText().startsWith(doubleQuote)) {
								result = LexState.TerminatedDoubleQuoteStringLiteral;
								break;
							}
							break;
						}
						else {
							result = LexState.Code;
							break;
						}
					}
					else {
						lastChar = "";
						i--;
					}
				}
				else {
					i--;
				}
			}
		}
		return result;
	}

}
