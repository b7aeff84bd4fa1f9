/*
 * Message dialog that puts a "don't show again" check box and a spacer at the left of the button
 * bar, before the usual buttons. A selection listener that is given this dialog keeps
 * dontShowAgain in step with the box, and callers read it through isDontShowAgain after the dialog
 * closes.
 */
package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.LayoutDataBuilder;

/**
 * Adds "Do not show me again" checkbox.
 */
class DontShowAgainMessageDialog extends ButtonLabelMessageDialog {
  protected Button dontShowAgainCheckbox;
  protected boolean dontShowAgain = false;

  DontShowAgainMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, Function messageAreaFactory) {
    super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex, messageAreaFactory);
  }

  protected void createButtonsForButtonBar(Composite parent) {
    // Adjust the layout to add the checkbox
    parent.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, SWT.CENTER).span(2, 1).grab(true, false).create());
    dontShowAgainCheckbox = new Button(parent, SWT.CHECK);
    dontShowAgainCheckbox.setText("Don\'t show this message again");
    dontShowAgainCheckbox.setLayoutData(LayoutDataBuilder.fillDefaults().create());
    dontShowAgainCheckbox.addSelectionListener(new DontShowAgainSelectionListener(this));
    // This empty label grabs the extra width and pushes the buttons to the right edge.
    Label separator = new Label(parent, SWT.NONE);
    separator.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(true, false).create());
    GridLayout layout = (GridLayout) parent.getLayout();
    // JFace's createButton adds one column for each button, so the check box and the spacer need
    // two more here; unequal widths let the check box keep its natural width.
    layout.numColumns += 2;
    layout.makeColumnsEqualWidth = false;
    super.createButtonsForButtonBar(parent);
  }

  public boolean isDontShowAgain() {
    return dontShowAgain;
  }

}
