/*
 * An explain tab that passes explain requests on only when the SQL query feature check passes for
 * its shell; otherwise it drops the request.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.explain.ActionMode;
import t3.utils.explain.model.ExplainTab;
import t3.utils.explain.model.TabType;
import t3.utils.mapping.aggregate.CollectionInfo;

class GatedSelectionPanel extends ExplainTab {

    GatedSelectionPanel(final SqlTab owner, Composite parent, TabType type) {
        super(parent, type);
        this.owner = owner;
    }
    final SqlTab owner;

    @Override
    public void explain(CollectionInfo binding, ActionMode mode) {
        // If checkFeature returns false, the method returns before the superclass sees the
        // binding, so nothing is explained.
        if(!AppInfo.checkFeature(this.getShell(), AppFeature.SQL_QUERY))
            return;

        super.explain(binding, mode);
    }
}
