/*
 * Focus handler that asks the export view's controller to refresh its host whenever the watched
 * control gains focus.
 */
package app.docs.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ExportViewFocusListener extends FocusAdapter {

    final ExportView owner;

    ExportViewFocusListener( final ExportView owner ) {
        this.owner = owner;
    }

    @Override
    public void focusGained( final FocusEvent ev ) {

        owner.controller.refreshHost();

    }

};
