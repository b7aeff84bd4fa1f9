/*
 * Dialog for choosing collection names in one database, either by typing a name or by selecting
 * rows in a table of the names the connection lists. Widgets are built in createDialogArea, and
 * the header and message texts are filled in afterCreate once the widgets exist. okPressed can be
 * reached from the Choose button or from a shortcut bound to both the text field and the table. It
 * gathers the typed name and the selected rows into a list, which getSelectedCollections returns
 * after the dialog closes.
 */
package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class CollectionPickerDialog extends BaseDialog2 {
  protected Connection3 connection;
  protected String databaseName;
  protected String message;
  /**
   * Filled only in okPressed: the typed name comes first, then the selected rows in table order.
   */
  private List choices = new ArrayList();
  private Table collectionTable;
  private Text collectionInput;
  private DatabaseInfoBar collectionPanel;
  private Label messageLabel;
  /**
   * Decides which word TextUtils2.selectForm puts into the caption above the table.
   */
  private boolean useSecondaryTable;

  public CollectionPickerDialog(Shell parent, Connection3 connection, String databaseName, String title, String message,
    boolean useSecondaryTable) {
    super(parent);
    this.connection = connection;
    this.databaseName = databaseName;
    this.message = message;
    this.useSecondaryTable = useSecondaryTable;
    setTitle(title);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite areaComposite = (Composite) super.createDialogArea(parent);
    // The width hint is fixed at 450; the height hint is two thirds of the shell's current height
    // after SwtUtils.unscaleY, so the dialog's size depends on the shell's size at creation time.
    areaComposite.setLayoutData(
      LayoutDataBuilder.fillDefaults().align(4, SWT.FILL).grab(true, true).hint(450, SwtUtils.unscaleY(getShell().getSize().y) * 2 / 3).create());

    // Create the header of the database/collection related information.
    collectionPanel = DatabaseInfoBar.create(areaComposite, connection, databaseName, null, NodeKind.COLLECTION, Optional.empty());
    messageLabel = new Label(areaComposite, SWT.NONE);
    messageLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(0, 10).create());
    // Input collection name.
    collectionInput = (Text) WidgetFactory2.textFactory.createWidget(areaComposite);
    collectionInput.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
    // Keyboard shortcut that runs okPressed, shared by the input and the table.
    ShortcutTable dialogTable = new ShortcutTable();
    dialogTable.newBuilder(ShortcutBinder.plainKeyMatcher())
      .perform(this::okPressed);
    collectionInput.addKeyListener(ShortcutListeners.keyListener(dialogTable));
    // Choose collection list.
    new Label(areaComposite, SWT.NONE).setText("Or choose " + TextUtils2.selectForm("collection", !useSecondaryTable) + ":");
    Composite collectionTableComposite = new Composite(areaComposite, SWT.NONE);
    collectionTableComposite
      .setLayoutData(LayoutDataBuilder.fillDefaults().align(4, SWT.FILL).grab(true, true).create());
    collectionTable = useSecondaryTable
      ? (Table) WidgetFactory2.tableFactory.createWidget(collectionTableComposite)
      : (Table) WidgetFactory2.tableFactory.createWidget(collectionTableComposite);
    TableColumn column = new TableColumn(collectionTable, SWT.NONE);
    column.setText("Collections");
    TableColumnLayout layout = new TableColumnLayout();
    // A single weighted column in a TableColumnLayout takes the full width of its composite.
    layout.setColumnData(column, new ColumnWeightData(20));
    collectionTableComposite.setLayout(layout);
    TableViewer viewer = new TableViewer(collectionTable);
    TableViewerColumn columnViewer = new TableViewerColumn(viewer, column);
    viewer.setContentProvider(new ArrayContentProvider());
    columnViewer.setLabelProvider(new CollectionLabelProvider(this));
    // Each element returned by listCollectionNames2 becomes one row through ArrayContentProvider,
    // and CollectionLabelProvider renders it.
    viewer.setInput(connection.listCollectionNames2(this.databaseName, true, true));
    collectionTable.addMouseListener(new CollectionMouseListener(this));
    collectionTable.addKeyListener(ShortcutListeners.keyListener(dialogTable));
    // Initial focus is on the collection name input.
    collectionInput.setFocus();
    return areaComposite;
  }

  @Override
  protected void afterCreate() {
    // Runs after the widgets exist, so the header and the message label can be filled in here.
    collectionPanel.setConnectionDefault(connection);
    collectionPanel.setDatabaseText(databaseName);
    collectionPanel.layout();
    messageLabel.setText(message);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // definition of 'OK' and 'Cancel' buttons.
    createButton(parent, IDialogConstants.OK_ID, "Choose", true);
    createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
  }

  @Override
  protected void okPressed() {
    // The input from collectionInput is added to 'choices', the list of potential collections.
    if (!collectionInput.getText().isEmpty()) {
      choices.add(collectionInput.getText());
    }
    // The items selected previously in collectionTable are put in 'choices'.
    TableItem[] selection = collectionTable.getSelection();
    if (selection != null && selection.length > 0) {
      for (TableItem item : selection) {
        choices.add((String) item.getData());
      }
    }
    // choices is filled before the dialog closes, so callers can read it after open returns.
    super.okPressed();
  }

  /**
   * Returns the list of collections selected
   *
   * @return list of collections chosen
   */
  public List getSelectedCollections() {
    // Returns the field itself. It stays empty if the dialog was cancelled or if OK was pressed
    // with no typed name and no selection.
    return choices;
  }
}
