/*
 * Immutable holder pairing a scope kind and a document offset with a label, read through plain
 * getters.
 */
package t3.utils.editor2;

class LocatedValue {
	final ScopeKind kind;
	final int offset;
	final String label;

	LocatedValue(ScopeKind kind, int offset, String label) {
		this.kind = kind;
		this.offset = offset;
		this.label = label;
	}

	public int getOffset() {
		return offset;
	}

	public ScopeKind getKind() {
		return kind;
	}

	public String getLabel() {
		return label;
	}

}
