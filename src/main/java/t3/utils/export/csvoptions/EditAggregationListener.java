/*
 * Opens the aggregation editor for the owner's aggregation source. On OK it copies the edited
 * pipeline and options back into that same source object, shows them in the parameters panel and
 * runs the change listener.
 */
package t3.utils.export.csvoptions;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.utils.export.source2.AggregationQuerySource;
import t3.utils.export.tree.AggregationEditorDialog;

class EditAggregationListener extends SelectionAdapter {
    final QueryEditorToolbarPage owner;

    EditAggregationListener(QueryEditorToolbarPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Any other source type is logged and ignored.
        if (!(owner.source.getSource() instanceof AggregationQuerySource)) {
            Logger.error("ExportSourceComposite::createQueryWidget - Tried to edit aggregation with a different source type");
            return;
        }

        AggregationQuerySource src = (AggregationQuerySource) owner.source.getSource();
        Connection3 conn = AppWindow.getInstance().getConnectionManager().connectById(src.getConnectionId(), false);
        AggregationEditorDialog dlg = new AggregationEditorDialog(owner.getShell(),
                conn,
                src.getDatabaseName(),
                src.getCollectionName(),
                src.getPipeline(),
                src.getOptions());

        if (dlg.open() == IDialogConstants.OK_ID) {
            // The dialog result is wrapped in a new source only to extract its parts; the existing
            // source object is updated in place, so holders of that reference see the edit.
            AggregationQuerySource newSrc = new AggregationQuerySource(dlg.getResult());
            src.setPipeline(newSrc.getPipeline());
            src.setOptions(newSrc.getOptions());
            owner.paramsPanel.showResult(newSrc.getPipeline(), newSrc.getOptions(), newSrc.getVariables());
            owner.changeListener.run();
        }
    }
}
