package app.stats;

import java.util.function.Function;

import org.apache.commons.math3.exception.NullArgumentException;

import stats.summary.StatState;
import stats.summary.WhiteSpaceSummary;

/**
 * Counts the values that are non-empty but consist only of whitespace,
 * on top of a histogram of the string lengths.
 */
public class BlankStringStatistic extends Histogram {
    private long blankCount = 0;
    private Function extractor;

    /**
     * Create a blank string statistic.
     * @param uid support for serializing/restoring statistic state.
     * @param extractor property extractor function.
     */
    public BlankStringStatistic(int uid, Function extractor) {
        // The histogram measures string length. A null value fails with NullPointerException.
        super(uid, doc -> ((String)doc).length());
        if (extractor == null) {
            throw new NullArgumentException();
        }
        this.extractor = extractor;
        this.setTitle(null);
        this.setMessageFormat(null);
    }

    @Override
    public void accept(Object doc) {
        String val = (String)this.extractor.apply(doc);
        // Counts only strings with at least one character that are all whitespace. For example, "
        // " counts, while "" and " a" do not.
        if (val.length() != 0 && val.trim().length() == 0) { 
            ++this.blankCount;
        }
        // The extracted string, not the document, goes to the length histogram.
        super.accept(val);
    }

    public long getBlankCount() {
        return this.blankCount;
    }

    @Override
    public StatState toState() {
        WhiteSpaceSummary state = new WhiteSpaceSummary();
        super.fillState(state);
        state.numWhiteSpace = this.blankCount;
        return state;
    }

    @Override
    public boolean restore(StatState s) {
        // Requires a WhiteSpaceSummary with a matching id before the base histogram fields are
        // restored.
        if (!super.matches(s, WhiteSpaceSummary.class)) {
            return false;
        }

        super.restore(s);
        WhiteSpaceSummary state = (WhiteSpaceSummary)s;

        this.blankCount = state.numWhiteSpace;

        return true;
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visit(this);
    }
}
