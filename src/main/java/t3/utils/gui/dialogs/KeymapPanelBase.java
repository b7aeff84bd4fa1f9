/*
 * Shows a dialog where the user can type one field name, pick fields from a flat tree of the
 * document's root fields, or do both. Pressing Add gathers the picks into selectedFields. One
 * ShortcutTable triggers okPressed from both the text box and the tree, and double-clicking the
 * tree does too, through DoubleClickOkListener. Callers open the dialog and then read
 * getSelectedFields.
 */
package t3.utils.gui.dialogs;

import static java.util.Objects.nonNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.docsview.DocsTreeContentProvider;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class KeymapPanelBase extends BaseDialog2 {

    /**
     * A raw list that is only ever added to. The typed field comes first, then the tree selections
     * in their selection order.
     */
    protected List selectedFields;

    protected final DocumentField2 document;
    protected Tree fieldTree;
    protected Text fieldNameText;
    protected Label enterFieldLabel;
    protected Label chooseFieldsLabel;

    public KeymapPanelBase(Shell parent, DocumentField2 doc) {
        super(parent);
        selectedFields = new ArrayList();
        document = doc;
        setTitle("Choose Field(s)");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(LayoutDataBuilder.create()
                                                 .alignment(SWT.FILL, SWT.FILL)
                                                 .grab(true, true)
                                                 .size(450, SwtUtils.unscaleY(getShell().getSize().y) * 2 / 3)
                                                 .build());

        enterFieldLabel = new Label(container, SWT.NONE);
        enterFieldLabel.setText("Enter field name:");

        fieldNameText = (Text) WidgetFactory2.textFactory.createWidget(container);
        fieldNameText.setLayoutData(LayoutDataBuilder.create()
                                                     .alignment(SWT.FILL, SWT.CENTER)
                                                     .grab(true, false)
                                                     .build());
        // The same table is attached to the text box and to the tree, so the key matched by
        // plainKeyMatcher runs okPressed from either one.
        ShortcutTable st = new ShortcutTable();
        st.bind(ShortcutBinder.plainKeyMatcher()).perform(this::okPressed);
        fieldNameText.addKeyListener(ShortcutListeners.keyListener(st));
        chooseFieldsLabel = new Label(container, SWT.NONE);
        chooseFieldsLabel.setText("Or choose field(s):");

        // The composite holds only the tree, so the TreeColumnLayout set on it can size the single
        // column to its width.
        final Composite composite = new Composite(container, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.create()
                                                 .alignment(SWT.FILL, SWT.FILL)
                                                 .grab(true, true)
                                                 .build());
        fieldTree = (Tree) WidgetFactory2.treeFactory.createWidget(composite);
        final TreeColumn trclmnName = new TreeColumn(fieldTree, SWT.NONE);
        trclmnName.setText("Fields");
        final TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        // With one column, the weight of 20 just lets that column take all the width.
        treeColumnLayout.setColumnData(trclmnName, new ColumnWeightData(20));
        composite.setLayout(treeColumnLayout);
        TreeViewer fieldTreeViewer = new TreeViewer(fieldTree);
        final TreeViewerColumn fieldTreeColumn = new TreeViewerColumn(fieldTreeViewer, trclmnName);
        DocsTreeContentProvider dtcp = new DocsTreeContentProvider();
        dtcp.setFlatView(true);
        fieldTreeViewer.setContentProvider(dtcp);
        fieldTreeColumn.setLabelProvider(new FieldLabelProvider(this));
        // The tree is filled from document.getRootFields() only once, when the dialog area is
        // built.
        fieldTreeViewer.setInput(document.getRootFields());

        fieldTree.addMouseListener(new DoubleClickOkListener(this));
        fieldTree.addKeyListener(ShortcutListeners.keyListener(st));
        // Focus starts in the text box, so the user can type a field name straight away.
        fieldNameText.setFocus();

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The OK button is relabelled Add and made the default, and okPressed still handles it.
        createButton(parent, IDialogConstants.OK_ID, "Add", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected void okPressed() {
        // A typed name becomes a new DocumentField of type STRING. It is added in addition to any
        // tree selection, not in place of it. Example: typing "a" and selecting two tree fields
        // gives three entries.
        if (!fieldNameText.getText().isEmpty()) {
            selectedFields.add(new DocumentField(fieldNameText.getText(), FieldType.STRING));
        }

        TreeItem[] selection = fieldTree.getSelection();
        if (nonNull(selection) && selection.length > 0) {
            for (TreeItem selectedItem : selection) {
                // Selected items whose data is not a DocumentField are skipped.
                if (selectedItem.getData() instanceof DocumentField) {
                    selectedFields.add((DocumentField) selectedItem.getData());
                }
            }
        }

        // Runs only after the list is filled, because super.okPressed closes the dialog.
        super.okPressed();
    }

    /**
     * Returns the same list object, not a copy.
     */
    public List getSelectedFields() {
        return selectedFields;
    }
}
