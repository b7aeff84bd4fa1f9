/*
 * Visitor over statistic types. Each overload defaults to visitStatistic, which does nothing, so
 * an implementation overrides only the types it handles.
 */
package app.stats;

public interface Visitor {

	default void visitStatistic(Statistic s) {
		// Does nothing by default.
	}
	
	default void visit(TopValues s) {
		visitStatistic(s);
	}
	
	default void visit(Histogram h) {
		visitStatistic(h);
	}

	default void visit(BinaryStatistic b) {
		visitStatistic(b);
	}
	
	default void visit(BooleanStatistic b) {
		visitStatistic(b);
	}

	public default void visit(DateDistribution d) {
		visitStatistic(d);
	}

	/**
	 * Hands off to the visit overload that the compiler selects for BlankStringStatistic.
	 */
	public default void visitBlankStringStatistic(BlankStringStatistic b) {
		visit(b);
		
	}
}
