package app.utils.schema;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

/**
 * A link of a reference chain with its name, kind, types and parent reference.
 */
public class ReferenceLink {
	private String name;
	private ReferenceKind kind;
	private Set types;
	private ReferenceLink parent;

	/**
	 * A null parent makes this link the root of its chain. The parent chain must not loop back on
	 * itself, since path building and toString follow it to the end.
	 */
	public ReferenceLink(String name, ReferenceKind kind, Set types, ReferenceLink parentReference) {
		this.name = name;
		this.kind = kind;
		this.types = types;
		this.parent = parentReference;
	}

	public String getName() {
		return name;
	}

	public ReferenceKind getKind() {
		return kind;
	}

	/**
	 * Returns the set given to the constructor, not a copy, so changes made through it show in
	 * this link.
	 */
	public Set getTypes() {
		return types;
	}

	public ReferenceLink getParent() {
		return parent;
	}
	
	/**
	 * @return whether the given source object is defined as an access path consisting of Identifiers (only)
	 */
	public boolean isIdentifierPath() {
		// True only if this and every ancestor are Identifier links; a parentless Identifier
		// counts.
		return 
			kind == ReferenceKind.Identifier && (
				parent == null || parent.isIdentifierPath());
	}
	
	/**
	 * @return the full dot-separated path from the source root
	 */
	public String getQualifiedName() {
		// Example: the chain db, users, name from root to this gives db.users.name.
		return ((List<ReferenceLink>) getPathNodes()).stream()
			.map(ReferenceLink::getName)
			.collect(Collectors.joining("."));
	}
	
	/**
	 * @return the access path with leading source as List, from the source root to the current instance
	 */
	public List getPathNodes() {
		// Built root first by inserting each ancestor at index 0; always holds this node and
		// cannot be modified.
		List children = new Stack();
		ReferenceLink current = this;
		children.add(0, current);
		// Stops at the first link without a parent, so the list always starts at the root.
		while (current.getParent() != null) {
			current = current.getParent();
			children.add(0, current);
		}
		return Collections.unmodifiableList(children);
	}
	
	public static String describePath(ReferenceLink source) {
		// A null source gives root; otherwise, for example, root.db.users.
		String description = "root";
		if (source != null) {
			description += "." + ((List<ReferenceLink>) source.getPathNodes()).stream()
				.map(ReferenceLink::getName)
				.collect(Collectors.joining("."));
		}
		return description;
	}

	/**
	 * Prints the parent recursively, so output grows with chain length.
	 */
	@Override
	public String toString() {
		// Uses the set's own toString for the types.
		return "Reference{" + "name='" + name + '\'' + ", source=" + kind + ", types=" + types + ", parentReference="
				+ parent + '}';
	}



}
