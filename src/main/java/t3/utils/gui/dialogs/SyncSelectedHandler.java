/*
 * Column label provider that shows a DocumentField's name with its whitespace escaped. It returns
 * "" for null or any other element type.
 */
package t3.utils.gui.dialogs;

import t3.utils.datefilter.StringEscaper;
import app.utils.docsview.ColumnImageProvider;
import app.utils.document.DocumentField;

class SyncSelectedHandler extends ColumnImageProvider
{

	final FieldChooserDialog dialog;

	SyncSelectedHandler(FieldChooserDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public String getText(Object element)
	{
		if (element == null)
		{
			return "";
		}
		if (element instanceof DocumentField)
		{
			return StringEscaper.WHITESPACE_ESCAPER.escape(((DocumentField) element).getName());
		}
		return "";
	}

}
