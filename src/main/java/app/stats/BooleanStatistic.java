package app.stats;

import java.util.function.Function;

import org.apache.commons.math3.exception.NullArgumentException;

import stats.summary.BooleanSummary;
import stats.summary.StatState;

/**
 * Captures the frequency that a boolean field/property is set to true.
 */
public class BooleanStatistic extends Statistic {
    private long trueCount = 0;
    private long falseCount = 0;
    private long count = 0;
    private Function extractor;

    /**
     * Create a new boolean statistic.
     * @param uid support for serializing/restoring statistic state.
     * @param extractor property extractor function.
     */
    public BooleanStatistic(int uid, Function extractor) {
        // The extractor is required: accept applies it to each document and casts the result to Boolean.
        super(uid);

        if (extractor == null) {
            throw new NullArgumentException();
        }
        this.extractor = extractor; 
    }

    public long getTrueCount() {
        return this.trueCount;
    }

    public long getFalseCount() {
        return this.falseCount;
    }

    @Override
    public void accept(Object doc) {
        // Unboxing throws NullPointerException on a null extracted value and ClassCastException on a
        // non-Boolean one.
        boolean val = (Boolean)this.extractor.apply(doc);
        // count always equals trueCount plus falseCount, unless restore loads a state that breaks
        // this.
        ++this.count;
        if (val) {
            ++this.trueCount;
        } else {
            ++this.falseCount;
        }
    }

    @Override
    public StatState toState() {
        BooleanSummary state = new BooleanSummary();
        super.copyIdTo(state);

        state.trueCount = this.trueCount;
        state.falseCount = this.falseCount;
        state.count = this.count;

        return state;
    }

    @Override
    public boolean restore(StatState s) {
        if (!super.matches(s, BooleanSummary.class)) {
            return false;
        }

        BooleanSummary state = (BooleanSummary)s;

        this.trueCount = state.trueCount;
        this.falseCount = state.falseCount;
        this.count = state.count;

        return true;
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visit(this);
    }

	/**
	 * The count is returned as a double even though it is stored as a long.
	 */
	public double getCount() {
		return count;
	}
}
