/*
 * Focus handler that, when the watched control gains focus, calls fireRefresh on the parent tab of
 * the export view's controller.
 */
package app.docs.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusSyncListener extends FocusAdapter {

    final ExportView owner;

    FocusSyncListener( final ExportView owner ) {
        this.owner = owner;
    }

    @Override
    public void focusGained( final FocusEvent ev ) {

        owner.controller.parentTab.fireRefresh();

    }

};
