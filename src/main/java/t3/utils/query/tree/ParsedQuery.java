/*
 * Holds one parsed statement's half-open span [startIndex, stopIndex) within the full query text
 * and decides whether a cursor position belongs to it. A position belongs when it lies inside the
 * span or is preceded only by blanks. It also belongs when it lies past the end across whitespace,
 * comments and at most one semicolon, with no blank line. Equality and hashing use the span and
 * its text; subclasses supply the plan and the collection name.
 */
package t3.utils.query.tree;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.mapping.aggregate.CollectionInfo;

public abstract class ParsedQuery implements SqlStatement {

    private String queryText;
    private int startIndex;
    private int stopIndex;

    public ParsedQuery(String queryText, ParserRuleContext context) {
        this.queryText = queryText;
        this.startIndex = context.getStart() != null ? context.getStart().getStartIndex() : 0;
        // Without a stop token the span runs to the end of the text; the stop token's index is
        // inclusive, hence the plus one.
        this.stopIndex = context.getStop() != null ? context.getStop().getStopIndex() + 1 : queryText.length();
    }

    public void setStopIndex(int stopIndex) {
        this.stopIndex = stopIndex;
    }

    public boolean isInRange(int index) {
        return isWithinSpan(index) || isTrailingBlank(index) || isLeadingBlank(index);
    }

    private boolean isWithinSpan(int index) {
        return startIndex <= index && index < stopIndex;
    }

    static final Pattern COMMENT_PATTERN = Pattern.compile("(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?:--.*)");
    static final Pattern SEMICOLON_PATTERN = Pattern.compile("^[\\s]*;?[\\s]*$");
    static final Pattern BLANK_PATTERN = Pattern.compile("^[\\s]*$");

    private boolean isTrailingBlank(int index) {
        if (index < startIndex) {
            return false;
        }
        // stopIndex itself, just past the last character, still counts.
        if (index <= stopIndex) {
            return true;
        }
        String rest = stripComments(queryText.substring(stopIndex), index - stopIndex);
        if (!SEMICOLON_PATTERN.matcher(rest).matches()) {
            return false;
        }
        int newlines = 0;
        for (int pos = 0; pos < rest.length(); pos++) {
            if (rest.charAt(pos) == '\n') {
                newlines += 1;
            }
        }
        // A blank line ends the statement. For "SELECT 1;\n  " with stopIndex 8, index 11 leaves
        // ";\n " (one newline), so it counts. After ";\n\n " the same index leaves two newlines,
        // so it does not.
        return newlines < 2;
    }

    private boolean isLeadingBlank(int index) {
        if (index >= startIndex) {
            return false;
        }
        String prefix = queryText.substring(0, startIndex);
        // Comments before the statement are not stripped here, so they keep the position out of
        // range.
        return BLANK_PATTERN.matcher(prefix).matches();
    }

    private static String stripComments(String sql, int offset) {
        Matcher matcher = COMMENT_PATTERN.matcher(sql);
        int adjusted = offset;
        while (matcher.find()) {
            if (offset >= matcher.start() && offset <= matcher.end()) {
                adjusted -= offset - matcher.start();
                break;
            }
            else if (offset > matcher.start()) {
                adjusted -= matcher.group().length();
            }
            else if (offset < matcher.start()) {
                break;
            }
        }
        String stripped = matcher.replaceAll("");
        // A non-blank character at the mapped position is kept, so the semicolon test also sees
        // it.
        if (adjusted < stripped.length() && !Character.isWhitespace(stripped.charAt(adjusted))) {
            adjusted += 1;
        }
        return stripped.substring(0, adjusted);
    }


    public String getText() {
        return queryText.substring(startIndex, stopIndex);
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getStopIndex() {
        return stopIndex;
    }

    public abstract CollectionInfo toQueryPlan();

    /**
     * The collection the query reads.
     */
    public abstract String getCollectionName();

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return getText();
    }

    /** {@inheritDoc} */
    @Override
    public CollectionInfo getBinding() {
        return toQueryPlan();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof, not the exact class, is checked, so queries of different subclasses with the
        // same span and text are equal.
        if (!(o instanceof ParsedQuery)) return false;

        ParsedQuery that = (ParsedQuery) o;

        if (startIndex != that.startIndex) return false;
        if (stopIndex != that.stopIndex) return false;
        return getText().equals(that.getText());
    }

    @Override
    public int hashCode() {
        int result = getText().hashCode();
        result = 31 * result + startIndex;
        result = 31 * result + stopIndex;
        return result;
    }

    @Override
    public String toString() {
        return "ParsedSqlQuery{" +
                "queryText='" + getText() + '\'' +
                '}';
    }
}
