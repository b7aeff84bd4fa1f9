/*
 * Handles a MongoDumpOptionsPage checkbox. When the button is selected, its ToolOption is added to
 * the page's exporter, and when it is cleared, the option is removed. In both cases the page's
 * changeAction runs to report the change.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import app.cyretor.ToolOption;

class SelectionToggleListener extends SelectionAdapter {
    final ToolOption option;
    final MongoDumpOptionsPage page;

    SelectionToggleListener(MongoDumpOptionsPage page, ToolOption option) {
        this.page = page;
        this.option = option;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Button button = (Button)e.widget;
        if (button.getSelection()) {
            page.exporter.addOption(option);
        } else {
            page.exporter.removeOption(option);
        }
        page.changeAction.run();
    }
}
