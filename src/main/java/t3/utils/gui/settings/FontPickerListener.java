/*
 * Opens a FontDialog preset with the page's current editor font. When the user picks a font, it
 * becomes the page's editorFont and the font button's label is rewritten to describe it.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FontDialog;

class FontPickerListener extends SelectionAdapter {

	/**
	 * The page whose editor font and font button are updated.
	 */
	final CollectionViewPreferencePage painter;
	final Composite composite;

	FontPickerListener(CollectionViewPreferencePage painter, Composite composite) {
		this.painter = painter;
		this.composite = composite;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		FontDialog dlg = new FontDialog(composite.getShell());
		dlg.setFontList(new FontData[]{painter.editorFont});
		// open returns null when the dialog is cancelled; in that case the editor font and button
		// text stay unchanged.
		FontData selectedFont = dlg.open();

		if (selectedFont != null) {
			painter.editorFont = selectedFont;
			painter.updateFontButtonText(selectedFont, painter.fontButton);
		}
	}
}
