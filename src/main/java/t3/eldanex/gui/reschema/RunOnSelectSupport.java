package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.BaseEditingSupport;

/**
 * Editing support that opens the selected units instead of editing in place.
 */
class RunOnSelectSupport extends BaseEditingSupport {
    /**
     * Editing support that never edits in place and instead opens the selected units.
     */
    final ReschemaPane tab;

    RunOnSelectSupport(ReschemaPane rt, ColumnViewer cv) {
        super(cv);
        this.tab = rt;
    }

    @Override
    protected void prepareEditor(Object o) {
        // activate unit editor
        tab.openSelectedUnits();
    }
}
