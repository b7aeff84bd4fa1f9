package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.credentials.manager.CredentialManager;
import app.utils.ssh.SshProfilePanel;
import app.utils.ssh.SshSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Modal, fixed-size dialog that wraps an SSH authentication panel and saves its settings on OK.
 */
public class SshAuthenticationDialog extends BaseDialog2 {
  /**
   * Identifier passed to the panel to tell it which dialog it was created from.
   */
  private final String registeredFrom = "sshAuthenticationDetailsInputDialog";

  /**
   * Refers to the ssh tunnel widget containing the ssh panel to display its text prompts
   */
  SshProfilePanel tunnelPanel;

  /**
   * Refers to the connectionInfo of the connection using ssh
   */
  CredentialManager connectionInfo;

  /**
   * Refers to the initial ssh connection details
   */
  SshSettings initialDetails;

  SshCredential noteDialog;

  /**
   * Constructor for the authentication ssh dialog
   */
  public SshAuthenticationDialog(Shell parent, CredentialManager connectionInfo, SshSettings initialDetails, SshCredential dialog) {
    super(parent);
    this.initialDetails = initialDetails;
    this.noteDialog = dialog;
    // open() blocks until the dialog closes, so callers can read getSshDetails right afterwards.
    setBlockOnOpen(true);
    this.connectionInfo = connectionInfo;
    // Application-modal with only close and title decorations; because of the style, isResizable
    // returns false.
    setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
  }

  @Override
  public void create() {
    super.create();
    // Runs after super.create(), once the dialog area, the panel and the buttons all exist.
    afterCreate();
  }

  @Override
  protected boolean isResizable() {
    return false;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite areaComposite = (Composite) super.createDialogArea(parent);
    areaComposite.setLayoutData(LayoutDataBuilder.swtDefaults()
      .grab(true,true).create());
    ((GridData) areaComposite.getLayoutData()).widthHint=700;

    // Create the new gridlayout
    areaComposite.setLayout(GridLayoutBuilder.swtDefaults()
      .marginSize(10, 10)
      .spacing(5, 10)
      .equalWidthColumns(false)
      .build());

    getShell().setText("Authentication: SSH Tunnel");

    // Create a new panel holding the ssh prompts
    tunnelPanel = new SshAuthenticationPanel(this, areaComposite, connectionInfo, noteDialog, registeredFrom);
    // The initial settings are loaded before updateControls so the controls show them.
    tunnelPanel.loadSettings(initialDetails);
    tunnelPanel.updateControls();

    return areaComposite;
  }

  /**
   * Return the ssh details for the authentication dialog
   *
   */
  public SshSettings getSshDetails() {
    // Valid only after createDialogArea has run; before that tunnelPanel is null.
    return this.tunnelPanel.getSettings();
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    getButton(IDialogConstants.OK_ID).setEnabled(true);
  }

  @Override
  protected void okPressed() {
    // The input is committed before saving, so saveSettings stores the values just entered.
    tunnelPanel.commitInput();
    tunnelPanel.saveSettings();
    super.okPressed();
  }
}
