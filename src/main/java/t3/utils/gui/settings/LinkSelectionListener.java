package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.SwtUtils;

/**
 * Opens the selected link with the platform's default program; the link's copy menu is attached
 * once, when the listener is built.
 */
class LinkSelectionListener extends SelectionAdapter {
    final Link link;
    final JdbcDriversPanel parent;

    LinkSelectionListener(final JdbcDriversPanel parent, final Link link) {
        this.parent = parent;
        this.link = link;
        SwtUtils.attachCopyMenu(link);
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        Program.launch(e.text);
    }
}
