/*
 * Applies the template picked in the stage editor's combo. The CUSTOM and EMPTY entries are
 * ignored; otherwise the builder is marked modified, the template is applied, and results are
 * refreshed for this stage's index.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

class TemplateComboListener extends SelectionAdapter {
    TemplateComboListener(AggregationStageEditor stageEditor) {
        this.stageEditor = stageEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Combo source = (Combo) e.getSource();
        String selected = source.getText();
        if (selected.equals(SourceKind.CUSTOM.toString()) ||
            selected.equals(SourceKind.EMPTY.toString()))
            return;
        stageEditor.aggregationBuilder.setModified(true);
        stageEditor.applyTemplate(selected);
        // The refresh runs after applyTemplate, so it works on the newly applied stage text.
        stageEditor.aggregationBuilder.refreshStageResults(stageEditor.stageEntry.getIndex(), false);
    }

    final AggregationStageEditor stageEditor;
}
