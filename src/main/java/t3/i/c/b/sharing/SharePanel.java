/*
 * A wizard page that shows, and for admins edits, who can access a shared folder. addContent wraps
 * buildControls, which builds an invite section when the role allows it, a header, and an
 * AccessListEditor over accessList. accessList is the shared state: loadAccessEntries fills it,
 * inviteSelected adds to it through addAccessEntry, and refreshTable pushes it back to the table.
 * Email suggestions are fetched in the background to fill the combo. The static applyPermissions
 * sends a finished entry list to SharingApi and reports failures in a dialog.
 */
package t3.i.c.b.sharing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.http.ApiResponse;
import app.model.AccessRole;
import app.model.Collaborator;
import app.model.SharedItem;
import app.model.TeamMember;
import app.notification.SharingApi;
import app.sharing.roles.AccessListEditor;
import app.sharing.roles.AccessRow;
import app.utils.Platform2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class SharePanel extends BaseWizardPage {

  /**
   * Created only by buildInviteSection, so it stays null when the role is neither null nor ADMIN.
   */
  protected Combo emailCombo;
  private SharedItem folder;
  protected ToolItem inviteItem;
  protected AccessListEditor accessTable;
  /**
   * Subclasses add rows directly, as NewFolderSharePanel does for the owner, and edits made in the
   * table come back through refreshTable.
   */
  protected List<AccessRow> accessList = new ArrayList<>();

  /**
   * Filled off the UI thread, in the same order as the combo items, so a combo selection index is
   * also an index into this list.
   */
  private final List<TeamMember> suggestions = new ArrayList<>();
  /**
   * -1 means no suggestion is chosen; any text change resets it.
   */
  private int selectedSuggestion = -1;

  protected SharePanel(SharedItem folder) {
    super("");
    this.folder = folder;
  }

  /**
   * Contents:
   *      email (select email | add user to list)
   *      selected users table
   * @param parent the parent composite
   */
  @Override
  protected void addContent(org.eclipse.swt.widgets.Composite parent) {
    Composite content = new Composite(parent, SWT.NONE);
    content.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    content.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    buildControls(content);
  }

  protected void buildControls(Composite parent) {
    boolean needsSeparator = buildInviteSection(parent);
    if (needsSeparator) SwtUtils.createSeparator(parent);
    Composite header = buildAccessHeader(parent);
    buildAccessTable(parent, header);
  }

  protected boolean buildInviteSection(Composite parent) {
    AccessRole role = getUserRole();
    // Returning false tells buildControls to skip the separator. Both a null role and ADMIN fall
    // through and get invite controls.
    if (role != null && role != AccessRole.ADMIN) return false;

    // invite section
    int columns = Platform2.isLinux() ? 4 : 5;
    Composite inviteHolder = new Composite(parent, SWT.NONE);
    inviteHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(columns).equalWidthColumns(true).build());
    inviteHolder.setLayoutData(LayoutDataBuilder.create().build());
    Label label = new Label(inviteHolder, SWT.NONE);
    label.setText(getInviteLabel());
    label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(columns, 1).grab(true, false).build());
    emailCombo = (Combo) WidgetFactory2.comboFactory.createWidget(inviteHolder);
    emailCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(columns - 1, 1).grab(true, false).build());
    emailCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> selectedSuggestion = emailCombo.getSelectionIndex()));
    // Typing clears the suggestion index, so inviteSelected then treats the combo text as a typed
    // email.
    emailCombo.addModifyListener(e -> selectedSuggestion = -1);
    emailCombo.addTraverseListener(e -> {
      // Pressing Return in the combo invites just like the button does.
      if (e.detail == SWT.TRAVERSE_RETURN) inviteSelected();
    });
    // getContacts runs on the common pool. The results are appended to suggestions and the combo
    // items are replaced on the UI thread, but only while the combo is alive. If the fetch fails,
    // thenAccept never runs and the combo stays empty.
    CompletableFuture.supplyAsync(SharingApi::getContacts).thenAccept(list -> {
      suggestions.addAll(list);
      SwtUtils.asyncExecIfAlive(emailCombo, () -> emailCombo.setItems(
          suggestions.stream()
              .map(TeamMember::toString)
              .toArray(String[]::new)));
    });

    // invite button
    final ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(inviteHolder);
    toolbar.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    toolbar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).span(1, 1).grab(true, false).build());
    inviteItem = new ToolItem(toolbar, SWT.PUSH);
    inviteItem.setText("&Invite person");
    inviteItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
    inviteItem.addSelectionListener(new InviteListener(this));
    return true;
  }

  protected String getInviteLabel() {
    return "Share this folder with other people";
  }

  protected Composite buildAccessHeader(Composite parent) {
    Composite header = new Composite(parent, SWT.NONE);
    header.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    header.setLayoutData(LayoutDataBuilder.create().build());
    Label label = new Label(header, SWT.NONE);
    // Only ADMIN sees "Manage"; any other role, including null, sees "View".
    label.setText(getUserRole() == AccessRole.ADMIN ? "Manage access to this folder" : "View access to this folder");
    label.setLayoutData(LayoutDataBuilder.create().build());
    label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    return header;
  }

  protected void buildAccessTable(Composite parent, Composite header) {
    // existing access table
    loadAccessEntries();
    Composite tableHolder = new Composite(parent, SWT.NONE);
    tableHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    tableHolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    accessTable = new AccessListEditor(tableHolder, header, getUserRole(), accessList);
    // Any edit in the editor pushes the whole accessList back into the table.
    accessTable.setChangeListener(list -> refreshTable());
  }

  protected void loadAccessEntries() {
    // With no folder nothing is loaded. Fetched collaborators are appended, and the table is
    // refreshed on the UI thread only if it is still alive.
    if (folder != null)
      CompletableFuture.supplyAsync(() -> SharingApi.getFolderShares(folder.getId().toHexString()))
        .thenAccept(list -> {
          for (Collaborator g : list) {
            accessList.add(new AccessRow(g));
          }
          SwtUtils.asyncExecIfAlive(accessTable, () -> accessTable.updateEntries(accessList));
        });
  }

  protected AccessRole getUserRole() {
    return folder != null ? folder.getPermission() : null;
  }

  public void setEnabled(boolean enabled) {
    // Needs the invite section to have been built, because emailCombo and inviteItem are set only
    // there.
    emailCombo.setEnabled(enabled);
    inviteItem.setEnabled(enabled);
    accessTable.setEnabled(enabled);
  }

  public String getEmailInput() {
    return emailCombo.getText();
  }

  private boolean isEmailValid() {
    return EmailValidator.getInstance().isValid(getEmailInput());
  }

  protected void inviteSelected() {
    // A chosen suggestion takes precedence over typed text. In both branches the new collaborator
    // starts as READONLY.
    if (selectedSuggestion != -1 && !suggestions.isEmpty()) {
      Collaborator g = suggestions.get(selectedSuggestion).toSharedConnection();
      g.setRight(AccessRole.READONLY);
      addAccessEntry(g);
    }
    else if (isEmailValid()) {
      Collaborator g = new Collaborator(getEmailInput(), AccessRole.READONLY);
      addAccessEntry(g);
    }
    else {
      showError("Enter a valid email address.");
    }
  }

  private void addAccessEntry(Collaborator g) {
    if (!accessList.stream().anyMatch(en -> en.copy().getEmail().equalsIgnoreCase(g.getEmail()))) {
      AccessRow entry = new AccessRow(g);
      accessList.add(entry);
      // Clearing the text also fires the modify listener, which resets selectedSuggestion to -1.
      emailCombo.setText("");
      refreshTable();
    }
    else showError("This folder is already shared with provided email address. Please check again or update the access rights in the table below.");
  }

  private void refreshTable() {
    accessTable.setEntries(accessList);
  }

  protected void showError(String msg) {
    // The message goes in a wrapping Link with a link handler, so the text may contain link
    // markup.
    MessageDialogs.showMessage(getShell(), "Error", parent -> {
      Composite content = new Composite((Composite) parent, SWT.NONE);
      content.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
      Link link = new Link(content, SWT.WRAP);
      link.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
      link.setText(msg);
      SwtUtils.addLinkHandler(link);
      return content;
    }, 1, new String[] { "OK" }, 0);
  }

  public List getAccessEntries() {
    // Builds a fresh list by mapping each row through AccessRow.copy.
    return (List) accessList.stream()
        .map(AccessRow::copy)
        .collect(Collectors.toList());
  }

  public int getAccessCount() {
    return accessList.size();
  }

  public static boolean applyPermissions(SharedItem folder, List entries, Consumer callback, Shell shell) {
    // A blocking call. Any status up to and including 300 counts as success; 429 gets a rate-limit
    // message; any other status, or a null response, gets a message naming the folder. Dialogs are
    // shown through syncExecIfAlive on the shell, so this can run off the UI thread. Example: 204
    // returns true, while 429 and 500 both return false.
    ApiResponse resp = SharingApi.setFolderShares(folder.getId().toHexString(), entries, callback);
    if (resp != null && resp.getStatusCode() <= 300)
      return true;
    else if (resp != null && resp.getStatusCode() == 429)
      SwtUtils.syncExecIfAlive(shell, () -> MessageDialogs.showInformation(shell,
          "Setting permissions failed",
          "Too many requests. Please try again later."));
    else
      SwtUtils.syncExecIfAlive(shell, () -> MessageDialogs.showInformation(shell,
          "Setting permissions failed",
          "The given permissions could not be applied to the folder \"" + folder.getName() + "\". Please make sure there's at least one administrator."));
    return false;
  }
}
