/*
 * Base for modal value editors: keeps a settings handler and the parent shell, declares how a
 * value goes in and out, and reactivates the parent shell once super.open() returns.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.FieldValueHandler;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class AbstractDocumentDialog extends Dialog {

   protected final FieldValueHandler settings;
   protected final Shell shell;

   protected AbstractDocumentDialog(Shell parentShell,
         FieldValueHandler settings) {
      super(parentShell);
      this.settings = settings;
      this.shell = parentShell;
   }

   @Override
   public int open() {
      int returnCode = super.open();
      SwtUtils.activateShell(shell);
      return returnCode;
   }

   public abstract void setValue(Object input);

   public abstract Object getEditedValue();

   /**
    * Grows the parent's GridLayout by one column and fills it with an empty label grabbing
    * horizontal space, pushing later buttons right; a non-GridLayout parent throws
    * ClassCastException.
    */
   protected void addSpacerRow(Composite parent) {
      ((GridLayout) parent.getLayout()).numColumns += 1;
      ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
      new Label(parent, SWT.NONE).setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
   }

}
