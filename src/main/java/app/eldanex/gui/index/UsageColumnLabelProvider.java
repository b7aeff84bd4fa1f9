/*
 * Supplies the usage column text for index rows from each index's access info, and empty text for
 * key child rows. When an index's status is n/a, the tooltip explains that index statistics are
 * unavailable from the server or for this user; otherwise the default tooltip is used.
 */
package app.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.eldanex.gui.index.model.IndexInfo;

class UsageColumnLabelProvider extends ColumnLabelProvider {
    final IndexManagerTab panel;
    
    UsageColumnLabelProvider(IndexManagerTab parentComposite) {
        panel = parentComposite;
    }

    @Override
    public String getText(Object arg0) {
        if (arg0 instanceof IndexInfo) {
            return ((IndexInfo) arg0).getAccessInfo();
        }
        return "";
    }
    
    @Override
    public String getToolTipText(Object arg0) {
        if (arg0 instanceof IndexInfo) {
            // Only the exact status text n/a brings up the explanatory tooltip.
            if (((IndexInfo) arg0).getStatus().equals("n/a")) {
                return "Either the server does not \n" +
                        "support the indexStats \n" +
                        "command or you do not \n" +
                        "have privileges that \n" +
                        "include indexStats action.";
            }
        }
        return super.getToolTipText(arg0);
    }
}
