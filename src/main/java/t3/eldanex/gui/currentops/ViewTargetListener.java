/*
 * Selection handler tied to one ProfilerOpType. Each selection toggles that type's op filter in
 * the shared AppProperties instance and immediately saves the properties. It does not refer to any
 * CurrentOpsTab.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.settings.AppProperties;
import t3.utils.ad.enums.ProfilerOpType;

class ViewTargetListener extends SelectionAdapter {
    private ProfilerOpType target;

    ViewTargetListener(ProfilerOpType target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        AppProperties.getInstance().toggleOpFilter(target);
        AppProperties.getInstance().saveProperties();
    }

}
