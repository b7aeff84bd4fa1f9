/*
 * Holds the settings for copying a collection: the source node, copy mode, conflict policy, target
 * name and three flags for indexes, views and documents.
 */
package app.eldanex.gui;

import app.utils.export.ConflictPolicy;
import app.utils.export.CopyMode;
import t3.utils.treeview.CollectionNode;

class ConfirmViewListener {

	final CollectionNode collectionNode;
	final CopyMode copyMode;
	final ConflictPolicy conflictPolicy;

	final String targetName;
	final boolean copyIndexes;
	final boolean copyViews;
	final boolean copyDocuments;
	
	ConfirmViewListener(
			final CollectionNode collectionNode,
			final CopyMode copyMode,
			ConflictPolicy conflictPolicy,
			final String targetName,
			final boolean copyIndexes,
			final boolean copyViews,
			final boolean copyDocuments) {
		this.collectionNode = collectionNode;
		this.copyMode = copyMode;

		// CREATE_NEW_TARGET forces insert-with-new-id on clash and REPLACE_TARGET forces
		// overwrite; for any other mode the caller's policy, even null, is stored unchanged.
		if (copyMode == CopyMode.CREATE_NEW_TARGET) {
			conflictPolicy = ConflictPolicy.INSERT_WITH_NEW_ID_ON_CLASH;
		} else if (copyMode == CopyMode.REPLACE_TARGET) {
			conflictPolicy = ConflictPolicy.OVERWRITE_EXISTING;
		}
		this.conflictPolicy = conflictPolicy;

		this.targetName = targetName;
		this.copyIndexes = copyIndexes;
		this.copyViews = copyViews;
		this.copyDocuments = copyDocuments;
	}
	
}
