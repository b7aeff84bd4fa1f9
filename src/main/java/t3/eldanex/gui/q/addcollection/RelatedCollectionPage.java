/*
 * Lets the user pick which existing collection, if any, gets a foreign-key link to the new target.
 * A single-column table lists a "None" row followed by the model's collections. Each selection
 * change writes the choice into the model and refreshes the wizard buttons. "None" is preselected,
 * so the page is complete as soon as it is built.
 */
package t3.eldanex.gui.q.addcollection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.AppInfo;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.gui.wizard.BaseWizardPage;

public class RelatedCollectionPage extends BaseWizardPage {

    private ForeignKeyModel model;
    private TableViewer tableViewer;

    public RelatedCollectionPage(ForeignKeyModel model) {
        super("title");

        setTitle("Select related collection");
        setDescription(AppInfo.getName() + " will create a foreign key to link the source and the related collection");
        this.model = model;
    }

    @Override
    protected void addContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build()); // set shell layout

        final Composite root = parent;
        root.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build()); // remove root margins

        createHeader(root, getTitle(), getDescription());

        Composite area = new Composite(root, SWT.NONE);
        area.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(-1, 15).build());
        area.setLayoutData(LayoutDataBuilder.create().hint(4, 4).fill(true, true).build()); // expand in both directions

        createTable(area);
    }

    private void createTable(Composite parent) {
        Composite tableWrapper = new Composite(parent, SWT.NONE);
        // Two columns put the label beside the table.
        tableWrapper.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(2).margins(0, 0, 0, 0).build());
        tableWrapper.setLayoutData(LayoutDataBuilder.createDefault().fill(true, true).hint(4, 4).build());

        Label sourceLabel = new Label(tableWrapper, SWT.NONE);
        sourceLabel.setText("Related collection:");
        sourceLabel.setLayoutData(LayoutDataBuilder.create().hint(4, SWT.TOP).build());

        Composite resultViewerWrapper = new Composite(tableWrapper, SWT.NONE);
        Table table = (Table) WidgetFactory2.tableFactory.createTable(resultViewerWrapper);
        table.setHeaderVisible(false);

        tableViewer = new TableViewer(table);
        TableViewerColumn titleColumn = new TableViewerColumn(tableViewer, SWT.LEFT);

        tableViewer.setContentProvider(new ArrayContentProvider());
        titleColumn.setLabelProvider(new RelatedLabelProvider(this));

        TableColumnLayout tableLayout = new TableColumnLayout();
        // Weight 1 with a 40-pixel minimum lets the only column take the whole table width.
        tableLayout.setColumnData(titleColumn.getColumn(), new ColumnWeightData(1, 40));

        // TableColumnLayout has to be set on the table's parent composite, which is why the table
        // sits in its own wrapper.
        resultViewerWrapper.setLayout(tableLayout);
        resultViewerWrapper.setLayoutData(LayoutDataBuilder.create().fill(true, true).hint(4, 4).build());

        List<CollectionRef> items = model.getCollections();

        List<CollectionRef> reverseCascadeItems = new ArrayList<>();

        // Sentinel row with no connection id. RelatedLabelProvider shows it as "None", and the
        // listener compares it by identity, so no real CollectionRef can be taken for it.
        CollectionRef noneItem = new CollectionRef(null, null, null);
        reverseCascadeItems.add(noneItem);
        // The sentinel goes first so "None" heads the list; the model's list itself is not
        // changed.
        reverseCascadeItems.addAll(items);

        tableViewer.setInput(reverseCascadeItems);

        tableViewer.addSelectionChangedListener(sl -> {
            CollectionRef commentReference = ((CollectionRef) tableViewer.getStructuredSelection().getFirstElement());
            // Choosing "None" stores null rather than the sentinel, so readers of the model see no
            // related collection.
            if (commentReference == noneItem) {
                model.setRelatedItem(null);
            } else {
                model.setRelatedItem(commentReference);
            }
            // Lets the container recheck isPageComplete and canFinish with the new selection.
            getWizard().getContainer().updateButtons();
        });

        // Preselecting "None" makes the page complete before the user clicks and leaves
        // relatedItem null.
        tableViewer.setSelection(new StructuredSelection(noneItem));
    }

    @Override
    public boolean isPageComplete() {
        // Any selected row counts, "None" included; only an empty selection keeps Finish disabled.
        return ! tableViewer.getStructuredSelection().isEmpty();
    }
}
