/*
 * A segment with an empty name that is never top-level and prints as <unknown>.
 */
package app.utils.schema;

public class EmptyNameSegment extends NameSegment {
	
	public EmptyNameSegment(int depth, NameSegment parent) {
		super("", depth, parent);
	}
	
	@Override
	public boolean isTopLevel() {
		return false;
	}
	
	@Override
	public String toString() {
		return "<unknown>";
	}	

}
