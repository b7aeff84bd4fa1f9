/*
 * On selection of the description Link, calls SwtUtils.addLinkHandler on that same Link, the one
 * passed in with the owning panel at construction.
 */
package t3.utils.gui.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.SwtUtils;

class LinkOpenListener extends SelectionAdapter {
    final Link link;
    final LicenseStatusPanel owner;

    LinkOpenListener(LicenseStatusPanel owner, Link link) {
        this.owner = owner;
        this.link = link;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        SwtUtils.addLinkHandler(link);
    }
}
