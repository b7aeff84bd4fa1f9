/*
 * A SharePanel for creating a new shared folder rather than editing an existing one, so it is
 * built with no folder and logs a telemetry event on construction. It adds a folder name field
 * above the inherited invite section and access table, and seeds the access list with the current
 * user. The trimmed name is kept in folderName as the user types. canAdvance and
 * getValidationError both check that name before the wizard can move on, and getFolderName hands
 * it to the caller.
 */
package t3.i.c.b.sharing;

import com.google.api.client.util.Strings;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.common.account.AccountManager;
import app.model.AccessRole;
import app.model.Collaborator;
import app.sharing.roles.AccessRow;
import t3.utils.gui.licensing.LicenseRegistry;
import t3.utils.gui.wizard.WizardValidationException;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.history.QueryFolderDialogs;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class NewFolderSharePanel extends SharePanel {

  private Text nameText;
  private String folderName = "";

  protected NewFolderSharePanel() {
    // A null folder means the base class has nothing to fetch; both getUserRole and
    // loadAccessEntries are overridden here anyway.
    super(null);
    TelemetryLogger.INSTANCE.logCreateNewSharedFolder();
  }

  @Override
  protected void buildControls(Composite parent) {
    buildNameSection(parent);
    SwtUtils.createSeparator(parent);
    buildInviteSection(parent);
    // No header composite is built here, so the access table gets null. Because getUserRole
    // returns null, buildInviteSection always builds the invite controls, so the separator above
    // is always wanted.
    buildAccessTable(parent, null);
  }

  protected void buildNameSection(Composite parent) {
    Label label = new Label(parent, SWT.NONE);
    label.setText("Enter a name for the shared folder");
    label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    nameText = (Text) WidgetFactory2.textFactory.createWidget(parent);
    nameText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    // The field updates on every keystroke and is trimmed, so input of only spaces leaves
    // folderName empty and fails validation.
    nameText.addModifyListener(evt -> folderName = nameText.getText().trim());
  }

  @Override
  protected AccessRole getUserRole() {
    // A null role makes buildInviteSection show the invite controls, since it returns early only
    // for a non-null role other than ADMIN.
    return null;
  }

  @Override
  protected String getInviteLabel() {
    return "Invite other people to join this folder";
  }

  @Override
  protected void loadAccessEntries() {
    // The list is seeded synchronously with no network call: the current user becomes an accepted
    // ADMIN row and is the only entry until people are invited.
    Collaborator owner = new Collaborator(AccountManager.INSTANCE.getCurrentUserEmail(), AccessRole.ADMIN);
    owner.setName(LicenseRegistry.buildSummary().getFullName());
    owner.setAccepted(true);
    accessList.add(new AccessRow(owner));
  }

  @Override
  public boolean canFlipToNextPage() {
    return true;
  }

  @Override
  public boolean canAdvance() {
    if (!isShown()) return false;

    // The name checks run only while the text widget exists; if it is null or disposed, only the
    // presence of a next page decides. Example: "  Docs " trims to "Docs" (4 characters) and
    // passes, while a 126-character name fails.
    if (!SwtUtils.isWidgetDisposedOrNull(nameText)) {
      if (Strings.isNullOrEmpty(folderName)) {
        // showError opens a modal dialog, so each call to canAdvance with an invalid name shows
        // the dialog again.
        showError("Folder name cannot be empty");
        return false;
      }
      else if (folderName.length() > 125) {
        showError(QueryFolderDialogs.nameTooLongMessage("folder"));
        return false;
      }
    }
    return getNextPage() != null;
  }

  @Override
  public String getValidationError() throws WizardValidationException {
    // Only emptiness is checked here; the 125-character limit is applied in canAdvance. folderName
    // starts as "", so this works before any typing.
    if (folderName.isEmpty())
      return "Folder name cannot be empty";
    else
      return super.getValidationError();
  }

  public String getFolderName() {
    return folderName;
  }
}
