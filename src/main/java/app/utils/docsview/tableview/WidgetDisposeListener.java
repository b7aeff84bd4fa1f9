/*
 * When the widget is disposed, asks the owning DocsTableView to dispose its fonts, tying their
 * lifetime to the widget.
 */
package app.utils.docsview.tableview;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class WidgetDisposeListener implements DisposeListener {

    final DocsTableView owner;

    WidgetDisposeListener(DocsTableView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        owner.disposeFonts();
    }
}
