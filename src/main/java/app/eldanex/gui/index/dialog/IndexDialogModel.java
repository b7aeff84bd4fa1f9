/*
 * Holds the settings an index dialog is opened with, such as create, read-only or edit mode, the
 * server version, index document, namespace and sparse flag, and derives the button label and
 * window title from them. It also carries the index being edited, which is set after construction,
 * and tells listeners about changed index info by firing events through the inherited dispatcher.
 */
package app.eldanex.gui.index.dialog;

import app.eldanex.gui.index.IndexEvent;
import app.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.migration.EventDispatcher;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField2;

public class IndexDialogModel extends EventDispatcher {
	private IndexDefinition owner;

	private final boolean isCreate;
	private final boolean readOnly;
	private final ServerVersion serverInfo;

	private final DocumentField2 indexDocument;

	private final String namespace;
	private final String actionLabel;
	private String title;
	private final boolean sparse;

	public IndexDialogModel(final boolean isCreate, final boolean isReadOnly, final ServerVersion serverInfo, final DocumentField2 indexDocument, final String namespace, final boolean sparse, final boolean clustered) {
		this.isCreate = isCreate;
		this.readOnly = isReadOnly;
		this.serverInfo = serverInfo;
		this.indexDocument = indexDocument;
		this.namespace = namespace;
		// Read-only takes precedence for the label, so a read-only create dialog shows OK; the
		// title checks create first, so that same dialog is titled Add index.
		this.actionLabel = isReadOnly ? "OK" : isCreate ? "Create index" : "Drop and recreate index";
		this.title = isCreate ? "Add index" : isReadOnly ? "View details" : "Edit index";
		if (clustered) {
			// The clustered flag is not stored; it only adds a suffix, e.g. Edit index (Clustered
			// Index).
			this.title += " (Clustered Index)";
		}
		this.sparse = sparse;
	}
	
	public IndexDialogModel(final boolean isCreate, final boolean isReadOnly, final ServerVersion serverInfo, final DocumentField2 indexDocument, final String namespace, final boolean sparse) {
		// Same as the full constructor with clustered set to false.
		this(isCreate, isReadOnly, serverInfo, indexDocument, namespace, sparse, false);
	}

	// Getters and Setters
	public void setOwner(final IndexDefinition owner) {
		this.owner = owner;
	}

	/**
	 * Null until setOwner has been called.
	 */
	public IndexDefinition getOwner() {
		return owner;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isCreate() {
		return isCreate;
	}

	public ServerVersion getServerInfo() {
		return serverInfo;
	}

	public DocumentField2 getIndexDocument() {
		return indexDocument;
	}

	public String getActionLabel() {
		return actionLabel;
	}

	public String getTitle() {
		return title;
	}

	public String getNamespace() {
		return namespace;
	}

	public boolean isSparse() {
		return sparse;
	}

	public boolean isServerAtLeast44() {
		// serverInfo must be non-null here, or this throws a NullPointerException.
		return this.serverInfo.isAtLeast(ServerVersion.of(4, 4));
	}
	
	// Event dispatching
	public void notifyInfoChanged() {
		fire(IndexEvent.INDEX_INFO_CHANGED);
	}
	
	/**
	 * Fires a separate event type from notifyInfoChanged, so listeners can handle the two cases
	 * differently.
	 */
	public void notifyInfoChangedForced() {
		fire(IndexEvent.INDEX_INFO_CHANGED_FORCEFUL);
	}
}
