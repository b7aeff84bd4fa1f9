/*
 * Gives subclasses two helpers that move a MaskingNode one step forward or back through its swap
 * methods. Each refreshes the panel's viewer only when the swap succeeded and returns that result.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public class MaskingRefreshBase {

    protected MaskingRefreshBase() {}

    protected boolean refreshIfMasked(MaskingNode node, FieldMaskingPanel fieldPanel) {
        if (node.swapWithNext()) {
            fieldPanel.getViewer().refresh();
            return true;
        }
        return false;
    }

    protected boolean refreshIfUnmasked(MaskingNode node, FieldMaskingPanel fieldPanel) {
        if (node.swapWithPrevious()) {
            fieldPanel.getViewer().refresh();
            return true;
        }
        return false;
    }
}
