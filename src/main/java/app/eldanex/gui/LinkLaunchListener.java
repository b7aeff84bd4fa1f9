/*
 * Selection handler that passes the string form of its link source to SWT's Program.launch, which
 * returns false rather than throwing when nothing can open it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocLinks;

/* Opens the link with the system's default program */

class LinkLaunchListener extends SelectionAdapter {

    final ShellMenu parent;

    final DocLinks linkSource;

    LinkLaunchListener(ShellMenu parent, DocLinks linkSource) {
        this.parent = parent;
        this.linkSource = linkSource;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(linkSource.asString());
    }
}
