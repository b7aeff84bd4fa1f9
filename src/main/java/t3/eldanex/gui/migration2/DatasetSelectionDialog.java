/*
 * Dialog where the user picks a database source and names the field it becomes. MappingPanel
 * reports each selection through setState, which keeps the latest DatasetSelection and derives a
 * default field name from the chosen column. okPressed validates that selection and copies the
 * typed name and content mode before closing, and the getters read the results afterwards. The OK
 * button is enabled only while the name editor holds a valid, non-empty name.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.SqlSource;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.mongoimport.Dataset;
import t3.utils.widgets.LayoutDataBuilder;

class DatasetSelectionDialog extends BaseDialog2 {
   private final ValueSpec model;
   private DatasetSelection state;

   private MappingPanel mainPanel;
   /**
    * Null with the first constructor; when set, each new selection overwrites the field name with
    * the derived one.
    */
   private final ReservedNameEntry initialUnit;
   private FieldNameEditor nameInput;

   private String pageText;

   /**
    * Stays OBJECT_WITH_AUTO_FIELDS unless OK is accepted, which copies the mode chosen in the
    * composite.
    */
   private ArrayContentMode fieldMode;

   /**
    * Creates a new Dialog for selecting database elements.
    */
   public DatasetSelectionDialog( Shell parentShell, ValueSpec model ) {
      super(parentShell);
      this.model = model;
      this.initialUnit = null;

      fieldMode = ArrayContentMode.OBJECT_WITH_AUTO_FIELDS;
   }

   /**
    * Creates a new Dialog whose field name follows the selected source.
    */
   public DatasetSelectionDialog( Shell parentShell, ValueSpec model, ReservedNameEntry initialUnit ) {
      super(parentShell);
      this.model = model;
      this.initialUnit = initialUnit;

      fieldMode = ArrayContentMode.OBJECT_WITH_AUTO_FIELDS;
   }

   /*
    * Post-create initialization
    */
   @Override
   protected void afterCreate() {
      mainPanel.populate(model);
      // Called again here because the OK button does not yet exist during createDialogArea, so the
      // earlier calls change nothing.
      updateOkButton();

      // Force the shell to lay out its children so it takes the appropriate width.
      getShell().layout(true, false);
   }

   @Override
   public Control createDialogArea( Composite parent ) {
      Composite container = (Composite)super.createDialogArea(parent);

      mainPanel = new MappingPanel(container, SWT.NONE, model, (p) -> new ArrayFieldComposite(p, SWT.NONE, initialUnit));
      nameInput = ((ArrayFieldComposite)mainPanel.getCustomPanel()).getFieldEditor();
      if (nameInput != null) {
         nameInput.setChangeListener((s) -> {
            updateOkButton();
         });
      }
      mainPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

      // Listen to selection changes
      mainPanel.setSelectionListener(this::setState);
      // Seeds state from the panel's initial selection, so okPressed and the getters have a value
      // even if the user never changes it.
      setState(mainPanel.getCurrentSelection());

      return container;
   }

   @Override
   protected void okPressed() {
      if (nameInput != null && !nameInput.isValid()) {
         return;
      }

      if (!state.isValid()) {
         Pair<String, String> message = state.getValidationError();
         MessageDialogs.showWarning(getShell(), message.getFirst(), message.getSecond());
         return;
      }

      // Values are copied only on a valid OK, so getPageText and getFieldMode reflect the
      // composite's final entries.
      ArrayFieldComposite fieldComposite = (ArrayFieldComposite)mainPanel.getCustomPanel();
      pageText = fieldComposite.getFieldName();
      fieldMode = fieldComposite.getContentMode();

      super.okPressed();
   }

   private void updateOkButton() {
      Button okButton = getButton(Window.OK);

      // getButton returns null before the button bar is built; without a name editor the button is
      // left as it is.
      if (okButton != null && nameInput != null) {
         okButton.setEnabled(nameInput.isValid() && !nameInput.getNameText().getText().isEmpty());
      }
   }

   public Dataset getDataset() {
      return state.getDataset();
   }

   public SqlSource getSelectedSource() {
      return state.getTable();
   }

   public List getSelectedItems() {
      return state.getItems();
   }

   public String getPageText() {
      return pageText;
   }

   public ArrayContentMode getFieldMode() {
      return this.fieldMode;
   }

   private void setState( DatasetSelection state ) {
      this.state = state;
      // A selection with a table gives its column as the default name, so a column "city" yields
      // page text "city", while no table yields "".
      if (state.getTable() != null) {
         this.pageText = state.getTable().getColumn();
      } else {
         this.pageText = "";
      }
      if (initialUnit != null) {
         ((ArrayFieldComposite)mainPanel.getCustomPanel()).setFieldName(this.pageText);
      }
   }
}
