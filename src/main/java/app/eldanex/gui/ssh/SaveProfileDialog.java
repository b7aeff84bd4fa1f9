package app.eldanex.gui.ssh;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the name under which the SSH settings are saved as a profile; the existing profiles are
 * listed, and choosing one of their names overwrites that profile.
 */
public class SaveProfileDialog extends TitleAreaDialog {

  private final List rows;
  private Text nameText;
  /**
   * Set only when OK is pressed, so after a cancel getProfileName returns the empty initial value.
   */
  private String profileName = "";

  public SaveProfileDialog(Shell parentShell, List rows) {
    super(parentShell);
    this.rows = rows;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    setTitle("Save SSH Profile");
    setMessage("Enter a name for the SSH profile. An existing profile of the same name is overwritten.");

    Composite panel = new Composite(area, SWT.NONE);
    panel.setLayout(new GridLayout(2, false));
    panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    new Label(panel, SWT.NONE).setText("Profile name:");
    nameText = new Text(panel, SWT.BORDER);
    nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // Each edit rechecks the OK button. Before the button bar exists, updateOkButton does nothing.
    nameText.addModifyListener(e -> updateOkButton());

    ProfileTable table = new ProfileTable(panel, 400, 150);
    ((GridData) table.getLayoutData()).horizontalSpan = 2;
    table.setRows(rows);
    table.getTable().addListener(SWT.Selection, e -> {
      String selected = table.getSelectedName();
      // Clicking a row copies its name into the field, which marks that profile for overwrite. A
      // null name leaves the field alone.
      if (selected != null) {
        nameText.setText(selected);
      }
    });
    return area;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    // The dialog area is built before the button bar, so this first check disables OK while the
    // name is still empty.
    updateOkButton();
  }

  private void updateOkButton() {
    // The button is null during createDialogArea, when early modify events can arrive.
    if (getButton(IDialogConstants.OK_ID) != null) {
      // A name made only of whitespace keeps OK disabled.
      getButton(IDialogConstants.OK_ID).setEnabled(!nameText.getText().isBlank());
    }
  }

  @Override
  protected void okPressed() {
    // Read before super.okPressed, which closes the dialog and disposes nameText. Strip keeps
    // surrounding spaces out of the name.
    profileName = nameText.getText().strip();
    super.okPressed();
  }

  public String getProfileName() {
    return profileName;
  }
}
