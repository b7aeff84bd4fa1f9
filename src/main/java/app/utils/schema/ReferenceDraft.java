/*
 * Package-private holder of a reference's name, kind and types; the two-argument constructor uses
 * an empty immutable set.
 */
package app.utils.schema;

import java.util.Collections;
import java.util.Set;

class ReferenceDraft {
	String name;
	ReferenceKind kind;
	Set types;
	
	public ReferenceDraft(String name, ReferenceKind kind) {
		this(name, kind, Collections.emptySet());
	}

	public ReferenceDraft(String name, ReferenceKind kind, Set types) {
		this.name = name;
		this.kind = kind;
		this.types = types;
	}

}
