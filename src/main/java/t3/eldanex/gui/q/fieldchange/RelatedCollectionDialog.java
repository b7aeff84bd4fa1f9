/*
 * Lets the user choose one collection from a given set to link to the source through a foreign
 * key. A single-column table lists a "None" placeholder followed by the set's entries. The
 * placeholder starts selected and OK stays disabled until a real entry is chosen. That entry is
 * stored for getSelectedCollection to return after the dialog closes.
 */
package t3.eldanex.gui.q.fieldchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.AppInfo;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class RelatedCollectionDialog extends BaseDialog2 {

    /**
     * Raw set whose elements are cast to CollectionRef by the label provider and the selection
     * listener; rows follow the set's iteration order.
     */
    private Set collections;
    private CollectionRef selectedCollection;
    private TableViewer tableViewer;

    public RelatedCollectionDialog(Shell shell, Set collections) {
        super(shell);
        this.collections = collections;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK starts disabled to match the initial placeholder selection; the selection listener in
        // createCollectionTable toggles it afterwards.
        this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true).setEnabled(false);
        this.createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().columns(1).marginSize(0,0).spacing(0,0).build());
        container.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        {
            Composite titleBar =  new Composite(container, SWT.NONE);
            titleBar.setLayout(GridLayoutBuilder.create().columns(1).margins(16,16,15,10).build());
            titleBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
            {
                // Dialog Title Label
                Label label = new Label(titleBar, SWT.LEFT);
                label.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
                label.setText("Select related collection");
                label.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
            }
            {
                // Dialog description
                Label label = new Label(titleBar, SWT.LEFT);
                label.setText(AppInfo.getName() + " will create a foreign key to link the source and the related collection");
                label.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
            }
        }
        // Separator
        SwtUtils.createSeparator(container);
        // Fill the Dialog area
        {
            Composite dialogArea = new Composite(container, SWT.NONE);
            dialogArea.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).margins(16,16,10,10).spacing(8,10).build());
            dialogArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).size(600, 400).build());
            this.createCollectionTable(dialogArea);
        }
        return container;
    }

    /**
     * The table sits in its own holder because a TableColumnLayout must be the layout of the
     * table's parent. Here it gives the single column weight 1 and a minimum width of 40.
     */
    private void createCollectionTable(Composite dialogArea) {
        {
            Composite c = new Composite(dialogArea, SWT.NONE);
            c.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(2).margins(0, 0, 0, 0).build());
            c.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
            Label label = new Label(c, SWT.NONE);
            label.setText("Related collection:");
            label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).build());
            Composite widgetHolder = new Composite(c, SWT.NONE);
            Table table = (Table) WidgetFactory2.tableFactory.createWidget(widgetHolder);
            table.setHeaderVisible(false);
            tableViewer = new TableViewer(table);
            TableViewerColumn col = new TableViewerColumn(tableViewer, SWT.LEFT);
            this.tableViewer.setContentProvider(new ArrayContentProvider());
            col.setLabelProvider(new CollectionLabelProvider(this));

            TableColumnLayout layout = new TableColumnLayout();
            layout.setColumnData(col.getColumn(), new ColumnWeightData(1, 40));
            widgetHolder.setLayout(layout);
            widgetHolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());

            List list = new ArrayList();

            // Placeholder with all-null fields: CollectionLabelProvider shows it as "None", and
            // the listener recognises it by identity rather than equals.
            CollectionRef anyRef = new CollectionRef(null, null, null);
            list.add(anyRef);
            list.addAll(this.collections);

            tableViewer.setInput(list);
            // The initial selection is set before the listener is attached, so selectedCollection
            // stays null and OK stays disabled.
            tableViewer.setSelection(new StructuredSelection(anyRef));
            tableViewer.addSelectionChangedListener(event -> {
                CollectionRef ref = (CollectionRef) this.tableViewer.getStructuredSelection().getFirstElement();
                if (ref == anyRef) {
                    selectedCollection = null;
                    this.getButton(IDialogConstants.OK_ID).setEnabled(false);
                } else {
                    this.selectedCollection = ref;
                    this.getButton(IDialogConstants.OK_ID).setEnabled(true);
                }
            });
        }
    }

    /**
     * Null if the placeholder was the last selection; otherwise it holds the last real selection,
     * whether or not OK was pressed.
     */
    public CollectionRef getSelectedCollection() {
        return selectedCollection;
    }
}
