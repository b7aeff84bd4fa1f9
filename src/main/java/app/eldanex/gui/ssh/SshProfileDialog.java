package app.eldanex.gui.ssh;

import java.util.Set;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.credential.SshCredential;

/**
 * Creates or edits an SSH profile. The profile given is changed when the dialog is confirmed, so
 * callers pass a copy of a stored profile.
 */
class SshProfileDialog extends TitleAreaDialog {

  private final SshCredential profile;
  private final Set profileNames;
  private SshAuthEditor form;

  SshProfileDialog(Shell parentShell, SshCredential profile, Set profileNames) {
    super(parentShell);
    this.profile = profile;
    this.profileNames = profileNames;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("SSH Profile");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    // A null or empty name marks a new profile, and only the title depends on it.
    boolean isNew = profile.getName() == null || profile.getName().isEmpty();
    setTitle(isNew ? "New SSH Profile" : "Edit SSH Profile");
    setMessage("Enter the SSH server and the credentials used to log in to it.");
    form = new SshAuthEditor(this, area, profile, profileNames);
    form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    return area;
  }

  /**
   * Shows what keeps the profile from being saved, if anything.
   */
  void refreshState() {
    // form stays null until createDialogArea has run.
    if (form != null) {
      setErrorMessage(form.validate());
    }
  }

  @Override
  protected void okPressed() {
    // validate returns null when the form is acceptable, and otherwise the message to show.
    String problem = form.validate();
    if (problem != null) {
      setErrorMessage(problem);
      return;
    }
    // commit runs only after validation passes, and before the dialog closes and disposes the
    // form.
    form.commit();
    super.okPressed();
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  /**
   * Returns the same object that was passed to the constructor.
   */
  SshCredential getProfile() {
    return profile;
  }
}
