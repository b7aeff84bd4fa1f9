/*
 * Builds the wizard page where the user picks one collection or view from a connection tree and
 * turns that choice into a default query source for the shared WizardState. The tree's selection
 * callback rebuilds selectedSources and treeHandler. isPageComplete accepts only a single source
 * whose class matches the wizard's sourceType.
 */
package t3.utils.export.wizard;

import com.mongodb.AggregationOptions;

import java.util.Collections;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreePanel;
import t3.utils.export.source2.AggregationQuerySource;
import t3.utils.export.source2.FindQuerySource;
import t3.utils.export.gui.wizard.WizardState;
import t3.utils.export.source.ExportSource;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseObjectNode;

public class SourceCollectionPage extends BaseWizardPage {
    private WizardState wizard;
    private ConnectionTreePanel collectionTree;

    public SourceCollectionPage(WizardState wizard) {
        super("Source collection selection");
        setTitle("Choose the source collection to query");
        setDescription("Select a collection or view from the connection tree that you would like to query");

        this.wizard = wizard;
    }

    @Override
    protected void addContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());

        createHeader(parent, getTitle(), getDescription());

        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(SWT.DEFAULT, 10).build());
        panel.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).hint(SWT.DEFAULT, 400).build());

        // The selection callback casts every tree selection to IStructuredSelection before
        // handling it.
        collectionTree = new ConnectionTreePanel(panel, false, 12,
                selection -> onSelectionChanged((IStructuredSelection) selection), wizard.connectionHandler);
    }

    /**
     * Edits selectedSources in place with clear and add, so it must be a mutable list. Any
     * selection other than exactly one collection or view node leaves the list empty.
     */
    private void onSelectionChanged(final IStructuredSelection selection) {
        if (selection.size() != 1) {
            wizard.selectedSources.clear();
        } else {
            Object selected = selection.getFirstElement();
            if (selected instanceof CollectionNode3 || selected instanceof ViewNode) {
                DatabaseObjectNode collection = (DatabaseObjectNode) selected;
                wizard.selectedSources.clear();
                if (wizard.sourceType == ExportSource.FIND_QUERY) {
                    // A FindQuerySource gets the node's connection id, database and name, with the
                    // literal "{}" strings, zero counts, false and null as defaults. An
                    // AggregationQuerySource instead gets an empty list and default
                    // AggregationOptions. Any other sourceType leaves the list empty.
                    wizard.selectedSources.add(new FindQuerySource(collection.getConnection().getInfoUuid(), collection.getDatabaseName(), collection.getName(), "{}", "{}", "{}", 0, 0, false, null));
                } else if (wizard.sourceType == ExportSource.AGGREGATE_QUERY) {
                    wizard.selectedSources.add(new AggregationQuerySource(collection.getConnection().getInfoUuid(), collection.getDatabaseName(), collection.getName(), Collections.emptyList(), AggregationOptions.builder().build()));
                }
                wizard.treeHandler = collection.getConnection();
            } else {
                wizard.selectedSources.clear();
            }
        }
        // singleSource is true only for exactly one source whose isFolderExport returns true. The
        // cast uses the source2 ExportSource type, not the ExportSource whose constants are
        // compared above.
        wizard.singleSource = wizard.selectedSources.size() == 1 && ((t3.utils.export.source2.ExportSource) wizard.selectedSources.get(0)).isFolderExport();
        getWizard().getContainer().updateButtons();
    }

    @Override
    public boolean isPageComplete() {
        // Requires this page to be current and the single source's class to match sourceType; for
        // example, a FindQuerySource fails while sourceType is AGGREGATE_QUERY.
        return isCurrentPage() && wizard.selectedSources.size() == 1 &&
                ((wizard.sourceType == ExportSource.FIND_QUERY && (wizard.selectedSources.get(0) instanceof FindQuerySource)) ||
                (wizard.sourceType == ExportSource.AGGREGATE_QUERY && (wizard.selectedSources.get(0) instanceof AggregationQuerySource)));
    }

    @Override
    public void refresh() {
        collectionTree.close();
    }

    @Override
    public void dispose() {
        // The page is disposed first, then the tree panel it created.
        super.dispose();
        collectionTree.dispose();
    }

}
