/*
 * A named segment whose text form is its name alone; both factories build parentless segments, one
 * empty and one named.
 */
package app.utils.schema;

public class LeafNameSegment extends NameSegment {
	
	public LeafNameSegment(String name, int depth, NameSegment parent) {
		super(name, depth, parent);
	}
	
	public static LeafNameSegment empty(int depth) {
		return new LeafNameSegment("", depth, null);
	}
	
	public static LeafNameSegment of(String name, int depth) {
		return new LeafNameSegment(name, depth, null);
	}
	
	@Override
	public String toString() {
		return getName();
	}

}
