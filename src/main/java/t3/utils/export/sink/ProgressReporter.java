/*
 * advance records one finished unit by calling increment(1); setTotal sets the expected count.
 */
package t3.utils.export.sink;

public interface ProgressReporter {
	
	default void advance() {
		this.increment(1);
	}
	
	void increment(int done);
	
	void setTotal(int total);
	
}
