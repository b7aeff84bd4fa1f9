/*
 * Static text helpers: escaping quotes, testing whether JSON text is an empty document, tidying
 * source text, finding the bracket matching a given one outside comments and string literals, and
 * rewriting shell commands into shellHelper calls. The bracket search returns a position or one of
 * two negative codes. Decoding escape sequences is handed to StringUnescaper, and a group of
 * methods forward unchanged to TextUtils2.
 */
package app.utils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import t3.utils.datefilter.ParseException2;
import t3.utils.extjson.ExtendedJsonParser;

public class TextUtils {
	/**
	 * Both codes are negative so callers can tell them apart from any real position, which is 0 or
	 * more; NOT_FOUND means the brackets do not balance.
	 */
	public static final int NOT_FOUND = -1;
	/**
	 * Returned when the input is null, the offset is out of range, the character there is not a
	 * bracket, or that bracket sits in a comment or literal.
	 */
	public static final int INVALID = -2;

	/**
	 * Null gives null; each double quote, single quote and backslash gets a backslash in front, so
	 * it's becomes it\'s and a\b becomes a\\b.
	 */
	public static String escapeQuotes(String string) {
	    if (string == null) {
	        return null;
	    }

	    StringBuilder b;
	    int len;
	    char char_;
	    // Sized to the input; the builder grows when escapes are added.
	    b = new StringBuilder(string.length());
	    len = string.length();

	    for ( int i = 0 ; i < len ; i++ ) {
	        char_ = string.charAt(i);

	        switch(char_) {
	            case '"':
	            case '\'':
	            case '\\':
	                b.append('\\').append(char_);
	                break;
	            default:
	                b.append(char_);
	        }
	    }

	    return b.toString();
	}

	/**
	 * Blank or null text counts as empty, as does text that reads {} once line breaks are removed,
	 * for example "{\n}".
	 */
	public static boolean isEmptyDocument(String jsDocument) {
	    if (StringUtils.isBlank(jsDocument)) {
	        return true;
	    }

	    // Only line breaks are removed here, so "{ }" goes on to the parser.
	    if (jsDocument.replaceAll("(\\r|\\n|\\r\\n)+", "").equals("{}")) {
	        return true;
	    }

	    try {
	        // Empty means the parsed document has no children, so "{ }" gives true and "{a: 1}"
	        // gives false.
	        return !new ExtendedJsonParser().parseSimple(jsDocument, false).hasChildren();
	    } catch (ParseException2 eParse) {
	        // Text that does not parse, such as "{a:", is treated as empty.
	        return true;
	    }
	}

	/**
	 * Null becomes an empty string. A ")" followed by a line break and a "{" on its own line is
	 * joined into ") {", then each line loses leading whitespace and lines left empty are dropped:
	 * "f()\n  {\n  x;\n\n}" becomes "f() {\nx;\n}".
	 */
	public static String formatSource(String source) {
	    source = Strings.nullToEmpty(source);

	    source = source.replaceAll("\\)\\s*\\n\\s*\\{\\s*\\n", ") {\n");

	   return Joiner.on('\n').join(
	       Splitter.on('\n').splitToList(source).stream()
	           .map(String::stripLeading)
	           .filter(s -> !s.isEmpty())
	           .collect(Collectors.toList()));
	}

	/**
	 * Finds the bracket matching the one specified in a text. Brackets within literals, JavaScript comments, and JavaScript string literals are ignored.
	 *
	 * @param offset the bracket position
	 * @param input the text
	 *
	 * @return the matching bracket position; {@code NOT_FOUND} or {@code INVALID}, otherwise
	 */
	public static int findMatchingBracket(int offset, String input) {
	    // Guards against null text and an offset outside the text; all of these give INVALID.
	    if (input != null && offset >= 0 && offset < input.length()) {
	        final char openingBracket;
	        final char closingBracket;
	        final boolean forward;

	        // The character at the offset picks the bracket pair and the direction: opening
	        // brackets search forward, closing ones backward.
	        switch (input.charAt(offset)) {
	            case '{':
	                openingBracket = '{';
	                closingBracket = '}';
	                forward = true;
	                break;
	            case '}':
	                openingBracket = '{';
	                closingBracket = '}';
	                forward = false;
	                break;
	            case '[':
	                openingBracket = '[';
	                closingBracket = ']';
	                forward = true;
	                break;
	            case ']':
	                openingBracket = '[';
	                closingBracket = ']';
	                forward = false;
	                break;
	            case '(':
	                openingBracket = '(';
	                closingBracket = ')';
	                forward = true;
	                break;
	            case ')':
	                openingBracket = '(';
	                closingBracket = ')';
	                forward = false;
	                break;
	            default:
	                return INVALID;
	        }

	        // Parallel lists: the position of each counted bracket and whether it opens or closes.
	        List<Integer> positions = new ArrayList<Integer>(128);
	        List<Character> bracketTypes = new ArrayList<Character>(128);
	        // Scanning always starts at 0 so the comment and literal state is right at every
	        // position; going backward it stops just after the offset, going forward it runs to
	        // the end.
	        int lastI = forward? input.length() : offset + 1;
	        boolean inSingleQuotedLiteral = false;
	        boolean inDoubleQuotedLiteral = false;
	        boolean inLineComment = false;
	        boolean inBlockComment = false;

	        for (int i = 0; i < lastI; i++) {
	            // At the first character there is no previous one, so the zero char stands in and
	            // matches none of the tests below.
	            char prevChar = i > 0? input.charAt(i - 1) : (char)0;
	            char nextChar = input.charAt(i);

	            // A second "/" outside comments and literals starts a line comment; i++ then skips
	            // the character after "//".
	            if (nextChar == '/' && !inLineComment && !inBlockComment && !inSingleQuotedLiteral && !inDoubleQuotedLiteral && i > 0 && prevChar == '/') {
	                inLineComment = true;
	                i++;
	            } else if (nextChar == '\n') {
	                inSingleQuotedLiteral = false;
	                inDoubleQuotedLiteral = false;
	                inLineComment = false;
	            } else if (nextChar == '*' && !inLineComment && !inBlockComment && !inSingleQuotedLiteral && !inDoubleQuotedLiteral && i > 0 && prevChar == '/') {
	                inBlockComment = true;
	                i++;
	            } else if (nextChar == '/' && inBlockComment && i > 0 && prevChar == '*') {
	                inBlockComment = false;
	            } else if (nextChar == '\'' && !inLineComment && !inBlockComment && !inSingleQuotedLiteral && !inDoubleQuotedLiteral) {
	                inSingleQuotedLiteral = true;
	            } else if (nextChar == '\'' && inSingleQuotedLiteral && i > 0 && prevChar != '\\') {
	                inSingleQuotedLiteral = false;
	            } else if (nextChar == '"' && !inLineComment && !inBlockComment && !inSingleQuotedLiteral && !inDoubleQuotedLiteral) {
	                inDoubleQuotedLiteral = true;
	            } else if (nextChar == '"' && inDoubleQuotedLiteral && i > 0 && prevChar != '\\') {
	                inDoubleQuotedLiteral = false;
	            }

	            // Only brackets of the chosen pair are counted; others are ignored, so "(" does
	            // not balance against "]".
	            if (nextChar == openingBracket || nextChar == closingBracket) {
	                if (!inLineComment && !inBlockComment && !inSingleQuotedLiteral && !inDoubleQuotedLiteral) {
	                    // A bracket outside of comments and literals.
	                    if (forward) {
	                        // Going forward, brackets before the offset are skipped, so the
	                        // bracket at the offset is the first one recorded.
	                        if (i >= offset) {
	                            positions.add(i);
	                            bracketTypes.add(nextChar);
	                        }
	                    } else {
	                        positions.add(i);
	                        bracketTypes.add(nextChar);
	                    }
	                } else if (i == offset) {
	                    // We have found the original bracket, but it is within a comment or literal. It doesn't make sense to highlight it.
	                    return INVALID;
	                }
	            }
	        }

	        // Nesting depth: the bracket at the offset raises it to 1, and the match is the
	        // bracket that brings it back to 0.
	        int count = 0;

	        // Example: in "f({a:(1)})" from the "(" at offset 1 the recorded brackets are at 1, 5,
	        // 7 and 9; the depth goes 1, 2, 1, 0, so 9 is returned.
	        if (forward) {
	            // Find the closing bracket.
	            for (int i = 0, size_ = positions.size(); i < size_; i++) {
	                char bracketType = bracketTypes.get(i);

	                if (bracketType == closingBracket) {
	                    // One less bracket.
	                    count--;

	                    // Have we found the match?
	                    if (count == 0) {
	                        return positions.get(i);
	                    } else if (count < 0) {
	                        // Invalid brace sequence.
	                        return NOT_FOUND;
	                    }
	                } else if (bracketType == openingBracket) {
	                    // One more bracket.
	                    count++;
	                }
	            }
	        } else {
	            // Find the opening bracket.
	            for (int i = positions.size() - 1; i >= 0; i--) {
	                char bracketType = bracketTypes.get(i);

	                if (bracketType == openingBracket) {
	                    // One less bracket.
	                    count--;

	                    // Have we found the match?
	                    if (count == 0) {
	                        return positions.get(i);
	                    } else if (count < 0) {
	                        // Invalid brace sequence.
	                        return NOT_FOUND;
	                    }
	                } else if (bracketType == closingBracket) {
	                    // One more bracket.
	                    count++;
	                }
	            }
	        }

	        // The depth never came back to 0, as when searching from the "(" in "(a".
	        return NOT_FOUND;
	    }

	    return INVALID;
	}

	/**
	 * @param input text containing shell commands.
	 * @return text containing {@code shellHelper(...)} and valid JavaScript commands.
	 */
	public static String wrapShellCommands(String input) {
	    // Null gives null.
	    if (input == null) {
	        return null;
	    }

	    // Copied into an ArrayList because Guava's splitToList returns an unmodifiable list and
	    // lines are replaced in place below.
	    List<String> lines = new ArrayList<String>(Splitter.on(TextUtils2.NEWLINE_PATTERN).splitToList(input));
	    int size = lines.size();

	    for (int i = 0; i < size; i++) {
	        String line = lines.get(i);
	        String lineTrimmed = line.trim();

	        for (String shellCommand : new String[] {"help", "show", "use"}) {
	            // After trimming, the line must be the bare command or the command followed by
	            // whitespace: "  show dbs" matches, "showdbs" and "db.show()" do not.
	            if (lineTrimmed.matches(shellCommand + "\\s+.*") || lineTrimmed.equals(shellCommand)) {
	                // The trimmed line starts with the command, so its first occurrence in the
	                // original line is right after any leading whitespace.
	                int commandIndex = line.indexOf(shellCommand);
	                int commandLength = shellCommand.length();
	                String arguments = "";
	                int j;

	                // Skip the whitespace between the command and its arguments.
	                for (j = commandIndex + commandLength + 1; j < line.length() && Character.isWhitespace(line.charAt(j)); j++) {
	                }

	                if (j < line.length()) {
	                    arguments = line.substring(j);
	                }

	                // Example: "use test" becomes shellHelper("use", "test");. Each double quote
	                // in the arguments gets a backslash, so show "x" becomes shellHelper("show",
	                // "\"x\""); a backslash already in front of a quote is doubled first.
	                lines.set(i, "shellHelper(\"" + shellCommand + "\", \"" + arguments
	                    .replaceAll("\\\\\"", "\\\\\\\\\"")
	                    .replaceAll("\\\"", "\\\\\"") + "\");");
	                // At most one command is rewritten per line.
	                break;
	            }
	        }
	    }

	    // Lines that held no command come back unchanged.
	    return TextUtils2.joinLines(lines);
	}

	/**
	 * Group 1 holds the digits, and the trailing .* lets matches() succeed when an escape starts
	 * the tested text. An octal escape is one digit from 1 to 7 with up to two more octal digits,
	 * or two to three octal digits, so a lone \0 does not match but \00 does.
	 */
	static Pattern    OCTAL_ESCAPE = Pattern.compile("\\\\([1-7][0-7]{0,2}|[0-7]{2,3}).*");
	/**
	 * Backslash, x and exactly two hex digits; \x41rest matches with group 1 "41".
	 */
	static Pattern      HEX_ESCAPE = Pattern.compile("\\\\x([a-fA-F0-9]{2}).*");
	/**
	 * Backslash, u and exactly four hex digits.
	 */
	static Pattern  UNICODE_ESCAPE = Pattern.compile("\\\\u([a-fA-F0-9]{4}).*");


	public static String unescape(final String text) {
		return new StringUnescaper(text).unescape();
	}

	/* Text helpers of TextUtils2 that callers reach through this class. */

	public static String truncate(String str, int length) {
		return TextUtils2.truncate(str, length);
	}

	public static String pluralize(String str, int n) {
		return TextUtils2.pluralize(str, n);
	}

	public static String formatCount(int n, String str) {
		return TextUtils2.formatCount(n, str);
	}

	public static int countLinesInRange(String str, int begin, int end) {
		return TextUtils2.countLinesInRange(str, begin, end);
	}

	public static String replaceTrailingChars(String value, String repl, java.util.List chars) {
		return TextUtils2.replaceTrailingChars(value, repl, chars);
	}

	public static String unescapeRegex(String s) {
		return TextUtils2.unescapeRegex(s);
	}

	/** The text of a path (e.g. a file name); null for null. */
	public static String stringOf(java.nio.file.Path path) {
		return path == null ? null : path.toString();
	}
}
