/*
 * Finds foldable regions in text by matching curly and square brackets that open and close on
 * different lines. String literals and comments are first indexed by regex into start-to-end maps,
 * which the scan uses to jump over them. Each matched pair yields a Position running from the
 * start of the opening bracket's line through the newline after the closing bracket. A pair counts
 * only if nothing but spaces, tabs, commas, carriage returns and further closing brackets follow
 * the closer on its line. The index maps live in the shared singleton and are rebuilt by each
 * computeRanges call.
 */
package t3.utils.text.folding;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.Position;

public class BracketRangeFinder implements RangeProvider {
    private static BracketRangeFinder instance;
    
    /**
     * Maps each opening character to its closing one; parentheses are not folded.
     */
    private static final Map BRACKET_PAIRS = ImmutableMap.of(
        '{', '}',
        '[', ']');
    
    /**
     * A string runs to the next quote on the same line, because . does not cross newlines. A line
     * comment's match includes its ending newline, so one on a last line without a newline is not
     * indexed.
     */
    private static final Pattern STRING_PATTERN = Pattern.compile("\".*?\"");
    private static final Pattern LINE_COMMENT_PATTERN = Pattern.compile("//.*?\n");
    private static final Pattern BLOCK_COMMENT_PATTERN = Pattern.compile("/\\*[\\s\\S]*?\\*/");
    
    /**
     * Maps a match's start index to its exclusive end index, so a lookup at a start position jumps
     * straight past the match.
     */
    private Map stringRanges;
    private Map lineCommentRanges;
    private Map blockCommentRanges;
    
    private BracketRangeFinder() {
    }
    
    public static BracketRangeFinder getInstance() {
        if (instance == null) {
            instance = new BracketRangeFinder();
        }
        
        return instance;
    }
    
    private void indexComments(String text) {
        final Matcher stringMatcher = STRING_PATTERN.matcher(text);
        final Matcher lineCommentMatcher = LINE_COMMENT_PATTERN.matcher(text);
        final Matcher blockCommentMatcher = BLOCK_COMMENT_PATTERN.matcher(text);
        stringRanges = new HashMap<>();
        lineCommentRanges = new HashMap<>();
        blockCommentRanges = new HashMap<>();
        while(stringMatcher.find()) {
            stringRanges.put(stringMatcher.start(), stringMatcher.end());
        }
        while(lineCommentMatcher.find()) {
            lineCommentRanges.put(lineCommentMatcher.start(), lineCommentMatcher.end());
        }
        while(blockCommentMatcher.find()) {
            blockCommentRanges.put(blockCommentMatcher.start(), blockCommentMatcher.end());
        }
    }
    
    private boolean isOpenBracket(char c) {
        return BRACKET_PAIRS.containsKey(c);
    }
    
    private boolean isCloseBracket(char c) {
        return BRACKET_PAIRS.containsValue(c);
    }
    
    /**
     * Checks what follows a closing bracket at startPos. It returns the index of the first
     * newline, text.length()-1 if the text ends first, or -1 as soon as any other character
     * appears. The skip map is consulted only at characters already accepted. E.g. for "}\n"
     * starting at 5 it returns 6, and for "} x" it returns -1.
     */
    private int findClosingEnd(String text, int startPos) {
        // Skipping to the next character of interest. If comment, go past it. Otherwise, go to the next character.
        final Map skips = new HashMap<>();
        skips.putAll(lineCommentRanges);
        skips.putAll(blockCommentRanges);
        
        int pos = startPos;
        while(pos < text.length()) {
            char c = text.charAt(pos);
            if (c == ' ' || c == '\t' || c == ',' || isCloseBracket(c) || c == '\r') {
                pos = (int) skips.getOrDefault(pos, pos + 1);
                continue;
            }
            if (c == '\n') {
                break;
            }
            // Any non-whitespace we're not expecting means this isn't a valid collapsible section
            return -1;
        }
        return Math.min(pos, text.length() - 1);
    }
    
    @Override
    public Set computeRanges(String setup) {
        final Map ranges = new HashMap<>();
        
        if (setup != null) {
            indexComments(setup);
            final Map skips = new HashMap<>();
            skips.putAll(stringRanges);
            skips.putAll(lineCommentRanges);
            skips.putAll(blockCommentRanges);
            
            // Stack of open brackets. Each pair holds the position of the last newline before the bracket
            //   (-1 if there is none) and the index of the open bracket.
            final Stack stack = new Stack<>();
            // If a string or comment starts at index 0, scanning begins after it.
            int pos = (int) skips.getOrDefault(0, 0);
            int lastNewlinePos = -1;
            
            while (pos < setup.length()) {
                char c = setup.charAt(pos);
               
                // Newlines inside skipped strings or comments, including the one ending a line
                // comment, are jumped over and do not update lastNewlinePos.
                if (c == '\n') {
                    lastNewlinePos = pos;
                } else if (isOpenBracket(c)) {
                    final Pair stackElt = new Pair(lastNewlinePos, pos);
                    stack.push(stackElt);
                } else if (isCloseBracket(c) && !stack.isEmpty()) {
                    final Pair stackElt = (Pair) stack.pop();
                    final int stackNewLine = (int) stackElt.getFirst();
                    final int stackPos = (int) stackElt.getSecond();
                    
                    // A pair whose opener and closer share a line is popped and dropped, whatever
                    // its kind.
                    if (stackNewLine != lastNewlinePos) {
                        char expectedClose = (char) BRACKET_PAIRS.get(setup.charAt(stackPos));
                        if (expectedClose == c) {
                            // The range starts just after the newline preceding the opener, or at
                            // 0 when there is none. E.g. in "a {\n b\n}\n", '{' is at 2 with no
                            // earlier newline, '}' is at 7 and its newline at 8, giving
                            // Position(0, 9).
                            final int startPos = stackNewLine + 1;
                            final int endPos = findClosingEnd(setup, pos);

                            // endPos > 0 rejects the -1 from findClosingEnd. Inner pairs close
                            // first, so when several brackets open on one line the innermost
                            // pair's range is kept and later ones with that start are ignored.
                            if (endPos > 0 && !ranges.containsKey(startPos)) {
                                ranges.put(startPos, new Position(startPos, endPos - startPos + 1));
                            }
                        } else {
                            // A closer of the wrong kind leaves its opener on the stack and is
                            // otherwise ignored.
                            stack.push(stackElt);
                        }
                    }
                }
                pos = (int) skips.getOrDefault(pos, pos + 1);
            }
        }
        
        // At most one range per start offset is returned, because the map is keyed by start.
        return new HashSet<>(ranges.values());
    }
}
