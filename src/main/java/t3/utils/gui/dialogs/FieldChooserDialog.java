/*
 * A dialog for building an ordered list of DocumentField entries. The left tree shows the fields
 * of the document's field tree, and the right tree shows the chosenFields list. Fields reach the
 * list through key shortcuts, double-click, the '>' and '>>' buttons and the manual text box, and
 * the up, remove and down buttons edit it. chosenFields is the shared state: each editing method
 * changes it and then sets it again as the chosen viewer's input so the tree redraws. afterCreate
 * uses the viewers built in createDialogArea, so it needs that method to have run first.
 */
package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.docsview.DocsTreeContentProvider;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.gui.FormLayouts;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class FieldChooserDialog
  extends BaseDialog2
{
  /**
   * Raw list of DocumentField objects in display order. Nothing checks for duplicates, so adding
   * the same field twice lists it twice. getChosenFields returns this same list.
   */
  protected List chosenFields = new ArrayList();
  protected DocumentField2 document;
  protected Label discoveredLabel;
  /**
   * Stays null until createDiscoveredPane runs; setDocument relies on that to tell whether the
   * widgets exist yet.
   */
  protected Tree discoveredTree = null;
  protected TreeViewer discoveredViewer = null;
  protected Tree chosenTree;
  protected TreeViewer chosenViewer;
  protected Text manualFieldText;
  
  public FieldChooserDialog(Shell parentShell, DocumentField2 aDocument)
  {
    super(parentShell);
    setTitle("Choose Fields");
    document = aDocument;
  }
  
  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite dialogArea = (Composite)super.createDialogArea(parent);
    dialogArea.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).hint(600, 300).grab(true, true).build());
    dialogArea.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).spacing(10, 10).build());
    
    // Children fill the two-column grid in creation order, so the two labels form the first row
    // above the two panes, and manual entry comes last; reordering these calls moves widgets into
    // other cells.
    createLabels(dialogArea);
    createDiscoveredPane(dialogArea);
    createChosenPane(dialogArea);
    createManualEntry(dialogArea);
    
    return dialogArea;
  }
  
  protected void createLabels(Composite base)
  {
    discoveredLabel = new Label(base, 0);
    discoveredLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 16777216).grab(false, false).build());
    discoveredLabel.setText("Discovered Fields:");
    Label chosenLabel = new Label(base, 0);
    chosenLabel.setText("Chosen Fields:");
  }
  
  protected Composite createDiscoveredPane(Composite parent)
  {
    Composite pane = new Composite(parent, 0);
    pane.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).build());
    pane.setLayout(FormLayouts.createGridLayout(2));
    
    Composite treeComposite = new Composite(pane, 0);
    treeComposite.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).build());
    discoveredTree = ((Tree)WidgetFactory2.treeFactory.createWidget(treeComposite));
    TreeColumn column = new TreeColumn(discoveredTree, 0);
    column.setText("Fields");
    TreeColumnLayout columnLayout = new TreeColumnLayout();
    columnLayout.setColumnData(column, new ColumnWeightData(20));
    treeComposite.setLayout(columnLayout);
    
    discoveredViewer = new TreeViewer(discoveredTree);
    TreeViewerColumn col1 = new TreeViewerColumn(discoveredViewer, column);
    DocsTreeContentProvider treeContentProvider = new DocsTreeContentProvider();
    // The discovered fields are requested as a flat view rather than the document's nested tree.
    treeContentProvider.setFlatView(true);
    discoveredViewer.setContentProvider(treeContentProvider);
    col1.setLabelProvider(new SyncSelectedHandler(this));
    ShortcutTable shortcuts = new ShortcutTable();
    // A plain-key binding copies the selected discovered rows into the chosen list, and the
    // select-all binding selects every row of this tree.
    shortcuts.newBuilder(ShortcutBinder.plainKeyMatcher()).then(this::addSelectedDiscovered);
    shortcuts.forBinding(ShortcutAction2.GENERAL_SELECT_ALL).then(discoveredTree::selectAll);
    ShortcutListeners.attachKeyListeners(discoveredTree, shortcuts);
    
    discoveredTree.addMouseListener(new DoubleClickListener(this));
    // Starts keyboard focus in the discovered tree so the key shortcuts above work at once.
    discoveredTree.setFocus();
    
    Composite buttonComposite = new Composite(pane, 0);
    buttonComposite.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 16777216).grab(false, true).build());
    buttonComposite.setLayout(FormLayouts.createGridLayout(1));
    Button addSelectedButton = new Button(buttonComposite, 8);
    addSelectedButton.setText(" > ");
    addSelectedButton.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 1024).grab(false, false).build());
    addSelectedButton.addSelectionListener(new WidgetSelectionAdapter(this));
    Button addAllButton = new Button(buttonComposite, 8);
    addAllButton.setText(">>");
    addAllButton.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 128).grab(false, false).build());
    // The '>>' listener also gets the button and its composite; ChooseAllSelectionListener reaches
    // addDiscoveredFields(true) on this dialog's side through that listener's owner.
    addAllButton.addSelectionListener(new AddFieldsMenuListener(this, buttonComposite, addAllButton));
    
    return pane;
  }
  
  protected Composite createChosenPane(Composite parent)
  {
    Composite pane = new Composite(parent, 0);
    pane.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).build());
    pane.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
    
    Composite treeComposite = new Composite(pane, 0);
    // Spanning three rows lets the up, remove and down buttons stack in the second column beside
    // the tree.
    treeComposite.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).span(1, 3).grab(true, true).build());
    chosenTree = ((Tree)WidgetFactory2.treeFactory.createWidget(treeComposite));
    ShortcutTable shortcuts = new ShortcutTable();
    shortcuts.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).then(this::removeSelectedChosen);
    shortcuts.forBinding(ShortcutAction2.GENERAL_SELECT_ALL).then(chosenTree::selectAll);
    ShortcutListeners.attachKeyListeners(chosenTree, shortcuts);
    TreeColumn column = new TreeColumn(chosenTree, 0);
    column.setText("Field");
    TreeColumnLayout columnLayout = new TreeColumnLayout();
    columnLayout.setColumnData(column, new ColumnWeightData(20));
    treeComposite.setLayout(columnLayout);
    chosenViewer = new TreeViewer(chosenTree);
    new TreeViewerColumn(chosenViewer, column);
    chosenViewer.setLabelProvider(new NameLabelProvider(this));
    
    // The content provider presents chosenFields, which afterCreate and every editing method set
    // as input.
    chosenViewer.setContentProvider(new ListTreeContentProvider(this));
    
    Button upButton = new Button(pane, 8);
    upButton.setText("↑");
    upButton.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 1024).grab(false, true).build());
    upButton.addSelectionListener(new ReloadSelectionListener(this));
    Button removeButton = new Button(pane, 8);
    removeButton.setText(" ✕ ");
    removeButton.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 16777216).grab(false, false).build());
    removeButton.addSelectionListener(new FirstButtonSelectionAdapter(this));
    Button downButton = new Button(pane, 8);
    downButton.setText("↓");
    downButton.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 128).grab(false, true).build());
    downButton.addSelectionListener(new SecondButtonSelectionAdapter(this));
    
    return treeComposite;
  }
  
  private void createManualEntry(Composite parent)
  {
    Composite baseComp = new Composite(parent, 0);
    baseComp.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).span(3, 1).grab(true, false).build());
    baseComp.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).margins(0, 0, 16, 0).spacing(0, 0).build());
    
    Label manualLabel = new Label(baseComp, 0);
    manualLabel.setText("Add a field manually: ");
    manualFieldText = ((Text)WidgetFactory2.textFactory.createWidget(baseComp));
    manualFieldText.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 16777216).grab(true, false).build());
    
    ShortcutTable shortcutTable = new ShortcutTable();
    
    // The plain-key binding adds the typed field and then clears the box. The box is cleared even
    // when addManualField ignored blank text.
    shortcutTable.newBuilder(ShortcutBinder.plainKeyMatcher()).then(() -> {
      addManualField();
      manualFieldText.setText("");
    });
    
    manualFieldText.addKeyListener(ShortcutListeners.keyListener(shortcutTable));
    
    Button addFieldButton = new Button(baseComp, 8);
    addFieldButton.setText("Add");
    addFieldButton.addSelectionListener(new ClearSearchListener(this));
    
  }
  
  @Override
  protected void afterCreate()
  {
    // A null document gives a null input, so the discovered tree stays empty. The chosen viewer
    // gets the live chosenFields list, including names set earlier by setChosenFieldNames.
    discoveredViewer.setInput(null == document ? null : document.getFieldTree());
    chosenViewer.setInput(chosenFields);
    chosenViewer.refresh(true);
    discoveredViewer.refresh(true);
  }
  
  final void addManualField()
  {
    // Whitespace-only text is ignored. Other text is stored untrimmed, so " id " keeps its spaces.
    if (manualFieldText.getText().trim().isEmpty()) {
      return;
    }
    // A manually typed field has no known type, so it gets FieldType.UNKNOWN.
    DocumentField newField = new DocumentField(manualFieldText.getText(), FieldType.UNKNOWN);
    
    chosenFields.add(newField);
    chosenViewer.setInput(chosenFields);
    // Selecting the new row with reveal set to true scrolls it into view, because it is appended
    // at the end.
    chosenViewer.setSelection(new StructuredSelection(newField), true);
  }
  
  final void addSelectedDiscovered()
  {
    TreeItem[] selectedItems = discoveredTree.getSelection();
    if ((null == selectedItems) || (0 == selectedItems.length)) {
      return;
    }
    
    for (TreeItem selectedItem : selectedItems) {
      // Only rows whose data is a DocumentField are copied; rows holding other data are skipped.
      if ((selectedItem.getData() instanceof DocumentField)) {
        chosenFields.add((DocumentField)selectedItem.getData());
      }
    }
    chosenViewer.setInput(chosenFields);
    chosenViewer.refresh(true);
  }
  
  final void addDiscoveredFields(boolean expand)
  {
    // Uses document without a null check, so a document must be set before this is called. Each
    // element is cast to DocumentField, which throws for any other type.
    for (Object field : document.getFields(expand)) {
      chosenFields.add((DocumentField)field);
    }
    chosenViewer.setInput(chosenFields);
  }
  
  final void addAllDiscovered()
  {
    // Same as addDiscoveredFields but takes every field from getAllFields; fields already chosen
    // are added again.
    for (Object discoveredField : document.getAllFields()) {
      chosenFields.add((DocumentField)discoveredField);
    }
    chosenViewer.setInput(chosenFields);
  }
  
  final void removeSelectedChosen()
  {
    for (TreeItem selectedItem : chosenTree.getSelection()) {
      // List.remove(Object) drops only the first element equal to the row's data, so each selected
      // row removes one entry.
      chosenFields.remove(selectedItem.getData());
    }
    chosenViewer.setInput(chosenFields);
  }
  
  /**
   * Returns the list index of the first selected row, or -1. It matches by identity, so for [a, b,
   * a] with the third row selected it returns 0, the first occurrence of that same object.
   */
  private int selectedChosenIndex() {
    TreeItem[] selectedItems = chosenTree.getSelection();
    if ((null == selectedItems) || (0 == selectedItems.length)) {
      return -1;
    }
    
    DocumentField selectedField = (DocumentField)selectedItems[0].getData();
    for (int i = 0; i < chosenFields.size(); i++) {
      if (chosenFields.get(i) == selectedField) {
        return i;
      }
    }
    return -1;
  }
  
  final void moveSelectedUp() {
    int index = selectedChosenIndex();
    if (index < 0) {
      return;
    }
    
    if (index == 0) {
      return;
    }
    
    // Remove then re-insert one slot earlier: with [a, b, c] and b at index 1, removing gives [a,
    // c] and inserting at 0 gives [b, a, c].
    DocumentField movee = (DocumentField)chosenFields.get(index);
    chosenFields.remove(index);
    chosenFields.add(index - 1, movee);
    chosenViewer.setInput(chosenFields);
  }
  
  final void moveSelectedDown() {
    int index = selectedChosenIndex();
    if (index < 0) {
      return;
    }
    
    // The last row cannot move down. For any other index, index + 1 is still a valid insert
    // position after removal: [a, b, c] with b at 1 gives [a, c] and then [a, c, b].
    if (index == chosenFields.size() - 1) {
      return;
    }
    
    DocumentField movee = (DocumentField)chosenFields.get(index);
    chosenFields.remove(index);
    chosenFields.add(index + 1, movee);
    chosenViewer.setInput(chosenFields);
  }
  
  public void setChosenFieldNames(List aChosenFields)
  {
    // Replaces the whole list with new UNKNOWN-typed fields built from the names; each element
    // must be a String, or the cast throws. No viewer is refreshed here, so the tree shows the
    // change only on its next setInput, for example in afterCreate.
    chosenFields.clear();
    for (Object chosenField : aChosenFields) {
      chosenFields.add(new DocumentField((String)chosenField, FieldType.UNKNOWN));
    }
  }
  
  public void setDocument(DocumentField2 document) {
    this.document = document;
    // Before the dialog area exists, or after it is disposed, only the field is stored;
    // afterCreate picks it up later.
    if ((null != discoveredTree) && (!discoveredTree.isDisposed())) {
      discoveredViewer.setInput(null == document ? null : document.getFieldTree());
    }
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // OK is created as the default button, so the default action closes the dialog with OK.
    createButton(parent, 0, IDialogConstants.OK_LABEL, true);
    createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
  }
  
  /**
   * Returns the live list rather than a copy; changes the caller makes show in the dialog on its
   * next refresh.
   */
  public List getChosenFields()
  {
    return chosenFields;
  }
}
