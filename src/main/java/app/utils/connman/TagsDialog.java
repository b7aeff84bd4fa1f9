/*
 * Modal editor for a list of MongoDB tags. The constructor copies each incoming Tag into a new
 * ConnectionItem in a new list, so the table edits copies and not the caller's tags. OK drops rows
 * with an empty name or value, and getTags turns the remaining items back into new Tag objects.
 * The table viewer and the Add and Remove listeners are all given this dialog and the same viewer.
 */
package app.utils.connman;

import com.mongodb.Tag;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import app.utils.docsview.FocusableTableViewer;
import app.utils.gui.ColumnEditorActivation;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class TagsDialog extends BaseDialog2 {

    /**
     * After construction this holds ConnectionItem entries; okPressed replaces it with a filtered
     * list.
     */
    List tags;

    public TagsDialog(Shell parent, List tags) {
        super(parent);
        setBlockOnOpen(true);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);

        // prepare an editable copy of the list
        this.tags = (List) ((List<Tag>) tags).stream()
                .map(tag -> new ConnectionItem(tag.getName(), tag.getValue()))
                .collect(Collectors.toList());
    }

    @Override
    protected void okPressed() {
        // Example: the rows (a,1), (b,"") and ("",2) leave only (a,1). The list is replaced before
        // super.okPressed closes the dialog.
        tags = (List) ((List<ConnectionItem>) tags).stream()
                .filter(entry -> !entry.name.isEmpty() && !entry.value.isEmpty())  // drop rows missing a name or value
                .collect(Collectors.toList());
        super.okPressed();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // The table spans two rows on the left, and the Add and Remove buttons stack top-aligned
        // on the right.
        composite.setLayout(GridLayoutBuilder.create().columns(2).marginSize(10, 10).build());

        Composite tableHost = new Composite(composite, SWT.NONE);
        tableHost.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL).grab(true, true).size(300, 150).span(1, 2).build());
        Table nativeTable = (Table) WidgetFactory2.tableFactory.createWidget(tableHost);
        nativeTable.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        FocusableTableViewer tagsTable = new FocusableTableViewer(nativeTable);
        TableViewerEditor.create(tagsTable, new ColumnEditorActivation(tagsTable), 40);
        TableColumn nameColumn = new TableColumn(nativeTable, SWT.NONE);
        nameColumn.setText("Tag Name");
        TableViewerColumn nameViewerColumn = new TableViewerColumn(tagsTable, nameColumn);
        nameViewerColumn.setLabelProvider(new NameLabelProvider(this));
        nameViewerColumn.setEditingSupport(new TagNameEditingSupport(this, tagsTable));
        TableColumn valueColumn = new TableColumn(nativeTable, SWT.NONE);
        valueColumn.setText("Tag Value");
        TableViewerColumn valueViewerColumn = new TableViewerColumn(tagsTable, valueColumn);
        valueViewerColumn.setLabelProvider(new ValueLabelProvider(this));
        valueViewerColumn.setEditingSupport(new TagValueEditingSupport(this, tagsTable));
        // Equal weights of 1 split the width evenly between name and value. TableColumnLayout has
        // to be the layout of the table's parent, which is why the table sits in its own
        // composite.
        TableColumnLayout tableLayout = new TableColumnLayout();
        tableLayout.setColumnData(nameColumn, new ColumnWeightData(1));
        tableLayout.setColumnData(valueColumn, new ColumnWeightData(1));
        tableHost.setLayout(tableLayout);
        tagsTable.setContentProvider(new ArrayContentProvider());
        // The tags list itself becomes the viewer input; ArrayContentProvider reads its elements
        // again on each refresh.
        tagsTable.setInput(tags);

        Button addButton = new Button(composite, SWT.PUSH);
        addButton.setText("&Add");
        addButton.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.TOP).grab(false, false).build());
        addButton.addSelectionListener(new AddTagListener(this, tagsTable));

        Button removeButton = new Button(composite, SWT.PUSH);
        removeButton.setText("&Remove");
        removeButton.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.TOP).grab(false, false).build());
        removeButton.addSelectionListener(new RemoveItemListener(this, tagsTable));

        return composite;
    }

    /**
     * Builds fresh Tag objects from the current items. After OK this reflects the filtered rows;
     * after Cancel it still holds every edited row unfiltered.
     */
    public List getTags() {
        return (List) ((List<ConnectionItem>) tags).stream()
                .map(entry -> new Tag(entry.name, entry.value))
                .collect(Collectors.toList());
    }

}
