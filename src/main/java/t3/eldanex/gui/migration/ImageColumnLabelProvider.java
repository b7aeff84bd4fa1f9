/*
 * Column label provider that shows the same image on every row, whatever the element.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class ImageColumnLabelProvider extends ColumnLabelProvider {

	final Image image;
	final DatabaseSelectionDialog database;

	ImageColumnLabelProvider(DatabaseSelectionDialog database, Image image) {
		this.database = database;
		this.image = image;
	}

	/**
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		// The image is returned for every element. Text keeps the base class behaviour.
		return this.image;
	}

}
