/*
 * Shows a JFace dialog titled "Update Available" that tells the user a new release exists and that
 * renewing the license keeps updates coming. createDialogArea lays out a two-column grid and adds
 * a single Link built from the stored version, the app name and the renewal URL. Selecting the
 * link is handed to OpenUrlListener together with this dialog. The button bar holds only an OK
 * button.
 */
package t3.utils.gui.renewal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.DocLinks;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Display a dialog asking the user to renew their license in order to continue receiving app
 * updates.
 */
public class LicenseRenewalDialog extends Dialog {

  /**
   * Must be non-null, because addRenewalLink calls isEmpty on it; an empty string just drops the
   * version from the message.
   */
  private String version;

  /**
   * Construct the dialog with a parent and version string.
   *
   * @param parentShell the shell
   * @param version the version string
   */
  public LicenseRenewalDialog(Shell parentShell, String version) {
    super(parentShell);
    this.version = version;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Update Available");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    container.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true)
        .create());
    container.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2)
        .marginSize(10, 10).build());
    addRenewalLink(container);
    return container;
  }

  private void addRenewalLink(Composite container) {
    Link linkAntiPhishingText = new Link(container, SWT.NONE);
    String appName = AppInfo.getName();
    // For example, version "5.2" gives "A new version (5.2) of <name> has been released.", while
    // "" gives "A new version of <name> has been released.". Only the text between the <a> tags is
    // shown as the clickable part of the Link.
    linkAntiPhishingText
        .setText("A new version " + (version.isEmpty() ? "" : "(" + version + ") ") + "of "
            + appName + " has been released."
            + "\n\n" + "To continue receiving updates for " + appName
            + ",\nplease renew your license at <a href=\"#internal-link\">"
            + DocLinks.licenseRenewUrl + "</a>");

    linkAntiPhishingText
        .setLayoutData(
            LayoutDataBuilder.swtDefaults().grab(true, false).align(
                SWT.CENTER, SWT.CENTER)
                .create());
    linkAntiPhishingText.addSelectionListener(new OpenUrlListener(this));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Replaces the default OK and Cancel pair with OK alone, made the default button, so the
    // dialog can only be acknowledged.
    createButton(parent, IDialogConstants.OK_ID,
        IDialogConstants.OK_LABEL, true);
  }
}
