package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.SwtUtils;

/**
 * Attaches the copy menu to the link each time the link is selected, not once when the listener is
 * built.
 */
class LinkSelectionListener extends SelectionAdapter {
    final Link link;
    final JdbcDriversPanel parent;

    LinkSelectionListener(final JdbcDriversPanel parent, final Link link) {
        this.parent = parent;
        this.link = link;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        SwtUtils.attachCopyMenu(link);
    }
}
