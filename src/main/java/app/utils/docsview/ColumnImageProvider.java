package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;

/**
 * Column label provider base with a lookup of field type icons.
 */
public abstract class ColumnImageProvider extends ColumnLabelProvider {
	/**
	 * Gives the icon for a field type from the shared TreeTypeIconSource instance.
	 */
	public static Image imageFor(FieldType type) {
		return TreeTypeIconSource.getInstance().getIcon(type);
	}


}
