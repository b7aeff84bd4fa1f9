/*
 * When the last item of the stage tab's operator combo is chosen, the combo text is replaced by
 * "$" and the caret goes after it with an empty selection, here (1, 1). Other choices are left as
 * selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

class AppendDollarListener extends SelectionAdapter {
    AppendDollarListener(AggregationStageTab stageTab) {
        this.stageTab = stageTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stageTab.operatorCombo.getSelectionIndex() == stageTab.operatorCombo.getItemCount() - 1) {
            stageTab.operatorCombo.setText("$");
            stageTab.operatorCombo.setSelection(new Point(stageTab.operatorCombo.getText().length(), stageTab.operatorCombo.getText().length()));
        }
    }

    final AggregationStageTab stageTab;
}
