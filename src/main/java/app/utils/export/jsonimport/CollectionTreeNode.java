/*
 * Represents one collection under a database GroupNode: the constructor records its source file
 * and adds it to the parent. toNamespace pairs the original and current names.
 */
package app.utils.export.jsonimport;

import java.nio.file.Path;

import app.utils.TriState;
import t3.utils.export.formatoptions.SourceTargetDescriptor;

public class CollectionTreeNode extends ImportNode {
	private boolean compressed = false;

	public CollectionTreeNode(String collection, GroupNode parent, Path source, TriState isChecked, Boolean compressed) {
		super( collection, isChecked, parent );
		this.compressed = compressed;
		addSource( source );
		parent.addChild(this);
	}

	public boolean getCompressed() { return compressed; }

	@Override
	public String toString() { return getParent().getName() + "." + getName(); }

	public SourceTargetDescriptor toNamespace() {
		// Passes the original database and collection names first, then the current names, so a
		// renamed node still points at its source.
		return new SourceTargetDescriptor( getParent().getOriginalName(), getOriginalName(), getParent().getName(), getName() );
	}
}
