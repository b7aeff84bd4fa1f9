/*
 * Runs when its widget is selected. It reads the editor font currently registered for the display,
 * keeps that font's first FontData on the owning preference page, and has the page relabel its
 * font button. No font dialog is opened here.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.widgets.SwtUtils;

class FontChooserListener extends SelectionAdapter {
    final CollectionViewPreferencePage owner;

    FontChooserListener(CollectionViewPreferencePage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final Font font = FontManager.getFontForDisplay(FontKeys.EDITOR_FONT, SwtUtils.getDisplay());
        final FontData[] fds = font.getFontData();
        final FontData fd = fds[0];
        if (fd != null) {
            // The page field is set first, and the same value is then passed to
            // updateFontButtonText, so the field and the label agree.
            owner.editorFont = fd;
            owner.updateFontButtonText(owner.editorFont, owner.fontButton);
        }
    }
}
