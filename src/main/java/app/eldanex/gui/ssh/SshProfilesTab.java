package app.eldanex.gui.ssh;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection4;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.credentials.manager.CredentialManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.PreferenceSection;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Preferences page of the SSH profiles: lists them with the number of connections each is
 * assigned to, and adds, edits, deletes and assigns them.
 */
public class SshProfilesTab extends PreferenceSection {

  /** Where the profile changes come from, for the credential manager's reports. */
  private static final String LOCATION = "preferences";

  private final CredentialManager credentials;
  private Text searchText;
  private ProfileTable table;
  private Button editButton;
  private Button deleteButton;
  private Button assignButton;

  public SshProfilesTab(Composite parent, CredentialManager credentials) {
    super(parent);
    this.credentials = credentials;
  }

  @Override
  protected void createContent(Composite parent) {
    content = new Composite(parent, SWT.NONE);
    // The content composite is the inherited field the section is built in.
    content.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(25, 0).spacing(-1, 10).build());
    content.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

    addItem(() -> {
      String text = "SSH profiles keep the SSH server and credentials that connections use for their SSH tunnel.";
      Label label = new Label(content, SWT.WRAP);
      label.setText(text);
      label.setLayoutData(LayoutDataBuilder.create().grab(true, false).hint(500, SWT.DEFAULT).build());
      return new Pair<>(text, label);
    });

    searchText = new Text(content, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
    searchText.setMessage("Filter profiles");
    searchText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    // Every keystroke filters the list again.
    searchText.addModifyListener(e -> refresh());

    table = new ProfileTable(content, 500, 250);
    table.getTable().addSelectionListener(new RefreshOnSelect(this));
    table.getTable().addFocusListener(new RefreshOnFocus(this));
    // Double-click or Enter on a row edits it.
    table.getTable().addListener(SWT.DefaultSelection, e -> {
      editProfile();
      updateButtons();
    });

    Composite buttons = new Composite(content, SWT.NONE);
    buttons.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4).equalWidthColumns(true).marginSize(0, 0).build());
    buttons.setLayoutData(LayoutDataBuilder.create().alignment(SWT.END, SWT.CENTER).build());
    Button addButton = button(buttons, "&Add...");
    addButton.addListener(SWT.Selection, e -> {
      addProfile();
      updateButtons();
    });
    editButton = button(buttons, "&Edit...");
    editButton.addSelectionListener(new ApplyAndRefreshOnSelect(this));
    deleteButton = button(buttons, "&Delete");
    deleteButton.addSelectionListener(new ExpandAndRefreshOnSelect(this));
    assignButton = button(buttons, "A&ssign to Connections...");
    assignButton.addListener(SWT.Selection, e -> {
      assignProfile();
      updateButtons();
    });

    refresh();
  }

  private static Button button(Composite parent, String text) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(text);
    button.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
    return button;
  }

  /**
   * Lists the profiles that match the filter text and keeps the selected one selected.
   */
  @Override
  protected void refresh() {
    if (SwtUtils.isWidgetDisposedOrNull(table)) {
      return;
    }
    // The selection is remembered by name before the rows are replaced, then restored.
    String selected = table.getSelectedName();
    String filter = searchText.getText().strip();
    // Pattern.quote makes the filter literal, so "." or "*" typed in it match only themselves.
    table.setRows(filter.isEmpty() ? ProfileTable.allRows(credentials) : ProfileTable.matchingRows(credentials, java.util.regex.Pattern.quote(filter)));
    if (selected != null) {
      table.selectByName(selected);
    }
    updateButtons();
  }

  /**
   * Profiles are the user's data, not settings, so there is nothing to reset; the list is shown
   * again.
   */
  @Override
  public void resetToDefaults() {
    refresh();
  }

  /**
   * Enables the actions on a profile only while one is selected.
   */
  void updateButtons() {
    // Listeners may still call this after the table is disposed.
    if (SwtUtils.isWidgetDisposedOrNull(table)) {
      return;
    }
    boolean selected = table.hasSelection();
    editButton.setEnabled(selected);
    deleteButton.setEnabled(selected);
    assignButton.setEnabled(selected);
  }

  private SshCredential getSelectedProfile() {
    String name = table.getSelectedName();
    // Null when nothing is selected; every action below then does nothing.
    return name == null ? null : (SshCredential) credentials.get(name);
  }

  /**
   * The names of all profiles but the given one.
   */
  private Set otherNames(String name) {
    // Copies the keys, so removing the name leaves the manager untouched. Removing null, as
    // addProfile does, leaves all names.
    Set names = new HashSet(credentials.keys());
    names.remove(name);
    return names;
  }

  void addProfile() {
    // A new profile's name is checked against every existing name.
    SshProfileDialog dialog = new SshProfileDialog(content.getShell(), new SshCredential(), otherNames(null));
    if (dialog.open() != IDialogConstants.OK_ID) {
      return;
    }
    // On failure the error is shown and the list is still refreshed.
    try {
      credentials.createCredential(dialog.getProfile(), LOCATION);
    } catch (Exception e) {
      MessageDialogs.showError(content.getShell(), "SSH Profile", e);
    }
    refresh();
    table.selectByName(dialog.getProfile().getName());
  }

  void editProfile() {
    SshCredential selected = getSelectedProfile();
    if (selected == null) {
      return;
    }
    String oldName = selected.getName();
    // The dialog edits a copy, so cancelling leaves the stored profile unchanged even though the
    // form writes some fields at once. The old name lets updateCredential find a renamed profile.
    SshProfileDialog dialog = new SshProfileDialog(content.getShell(), SshCredential.copyOf(selected), otherNames(oldName));
    if (dialog.open() != IDialogConstants.OK_ID) {
      return;
    }
    try {
      credentials.updateCredential(oldName, dialog.getProfile(), LOCATION);
    } catch (Exception e) {
      MessageDialogs.showError(content.getShell(), "SSH Profile", e);
    }
    refresh();
    table.selectByName(dialog.getProfile().getName());
  }

  void deleteProfile() {
    SshCredential selected = getSelectedProfile();
    if (selected == null) {
      return;
    }
    // The count only feeds the warning text.
    int assigned = credentials.countConnections(selected.getName());
    String message = "Delete the SSH profile '" + selected.getName() + "'?"
        + (assigned > 0 ? "\n\nIt is assigned to " + assigned + " connection(s), which keep their current SSH settings." : "");
    if (!MessageDialogs.confirmWithLabel(content.getShell(), "Delete SSH Profile", message, "Delete")) {
      return;
    }
    try {
      credentials.deleteCredential(selected, LOCATION);
    } catch (Exception e) {
      MessageDialogs.showError(content.getShell(), "SSH Profile", e);
    }
    refresh();
  }

  void assignProfile() {
    SshCredential selected = getSelectedProfile();
    if (selected == null) {
      return;
    }
    AssignConnectionsDialog dialog = new AssignConnectionsDialog(content.getShell());
    dialog.setCredential(selected);
    // A null selection is treated like Cancel.
    if (dialog.open() != IDialogConstants.OK_ID || dialog.getSelectedConnections() == null) {
      return;
    }
    List<Connection4> connections = new ArrayList<>();
    for (Object connection : dialog.getSelectedConnections()) {
      // Only Connection4 entries are passed on; anything else is dropped.
      if (connection instanceof Connection4) {
        connections.add((Connection4) connection);
      }
    }
    try {
      credentials.assignConnections(selected, connections, LOCATION);
    } catch (Exception e) {
      MessageDialogs.showError(content.getShell(), "SSH Profile", e);
    }
    refresh();
  }
}
