/*
 * Selection listener for the clipboard radio button; any selection event switches its page to
 * clipboard mode.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectClipboardAdapter extends SelectionAdapter {
    final ClipboardOrFileWizardPage page;

    SelectClipboardAdapter(ClipboardOrFileWizardPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.selectClipboard();
    }
}
