package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import com.mongodb.TagSet;

/**
 * "Add..." button of the read preference tags: edits a new tag set and adds it to the list.
 */
class CollectionTabBase extends SelectionAdapter {

	final ConnectionDialog dialog;
	final List<TagSet> tagSets;
	final ListViewer viewer;

	CollectionTabBase(ConnectionDialog dialog, List<TagSet> tagSets, ListViewer viewer) {
		this.dialog = dialog;
		this.tagSets = tagSets;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (dialog.editTagSet(null, tagSets)) {
			viewer.refresh();
		}
	}
}
