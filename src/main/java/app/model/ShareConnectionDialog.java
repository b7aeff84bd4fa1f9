/*
 * Asks the user how connection credentials should be copied when connections are shared, and
 * writes that choice onto every given connection. The constructor splits the input into all
 * selected connections and the shareable ones, and sizes the dialog for one or many.
 * createDialogArea builds radio buttons and an info text. For several connections it adds a
 * per-connection ConnectionChooser that is enabled only while its radio is selected. open resets
 * every connection to DO_NOT_COPY before showing anything, and okPressed then applies the chosen
 * CopyCredentialsOption, so cancelling leaves the reset in place.
 */
package app.model;

import com.google.common.base.Predicates;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.sharing.roles.ConnectionChooser;
import app.sharing.roles.CopyCredentialsOption;
import app.utils.FeatureFlags;
import app.utils.connman.Connection2;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A dialog displaying a text about the connection details that are not shared, shown when connections are shared.
 * <p>
 * For multiple connections the user can choose what to copy for each connection.
 * <p>
 * If the TEAM_SHARING_COPY_CONNECTION_PASSWORD feature flag is enabled the user can also choose to copy the password.
 */
public class ShareConnectionDialog extends BaseDialog {

  /**
   * Every connection passed in; okPressed applies the chosen option to all of these, not only the
   * shareable ones.
   */
  final List<Connection2> selectedConnections;
  /**
   * Connections that pass canShare, in input order; these drive the dialog's layout, messages and
   * chooser.
   */
  final List<Connection2> shareableConnections;
  /**
   * True only when exactly one connection is shareable. With zero, the dialog is never shown by
   * open.
   */
  final boolean singleConnection;

  Button doNotCopyButton;
  Button copyUsernameButton;
  Button chooseEachButton;
  Button copyUsernameAndPasswordButton;

  ConnectionChooser connectionChooser;


  public ShareConnectionDialog(final Shell parent, final Collection<Connection2> connections) {
    super(parent);
    this.selectedConnections = connections.stream().toList();
    this.shareableConnections = connections.stream().filter(this::canShare).toList();


    this.singleConnection = shareableConnections.size() == 1;

    // For example, one shareable connection gives 420×250, while two or more give 450×400 to make
    // room for the chooser.
    setPreferredSize(singleConnection ? 420 : 450, singleConnection ? 250 : 400);

    if (singleConnection) {
      // Only the single-connection dialog overrides the shell style, making it application modal
      // with standard trim.
      setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | getDefaultOrientation());

    }



    setTitle("Share connection details");
  }


  @Override
  protected Control createDialogArea(final Composite parent) {

    final Composite area = (Composite) super.createDialogArea(parent);

    final Label infoText = new Label(area, SWT.WRAP);
    infoText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    infoText.setFont(FontManager.getFontForDisplay(FontKeys.RADIO_BUTTON_MAIN_FONT, Display.getDefault()));

    final Composite buttonsGroup = new Composite(area, SWT.NONE);
    buttonsGroup.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 10, 0).build());
    // The group grabs vertical space only when there are several connections, so the chooser
    // composite can stretch.
    buttonsGroup.setLayoutData(LayoutDataBuilder.create().grab(true, !singleConnection).build());

    // do not copy is selected by default.
    doNotCopyButton = new Button(buttonsGroup, SWT.RADIO);
    doNotCopyButton.setText(CopyCredentialsOption.DO_NOT_COPY.getConnectionDisplayString());
    doNotCopyButton.setSelection(true);

    copyUsernameButton = new Button(buttonsGroup, SWT.RADIO);
    copyUsernameButton.setText(CopyCredentialsOption.COPY_USERNAME.getConnectionDisplayString());
    // Enabled only if every shareable connection is shareable or has credentials; an empty list
    // would enable it vacuously.
    copyUsernameButton.setEnabled(shareableConnections.stream().allMatch(Predicates.or(Connection2::isShareable, Connection2::hasCredentials)));

    if (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
      // This button exists only with the password-copy flag, so copyUsernameAndPasswordButton may be null.
      copyUsernameAndPasswordButton = new Button(buttonsGroup, SWT.RADIO);
      copyUsernameAndPasswordButton.setText(CopyCredentialsOption.COPY_USERNAME_AND_PASSWORD.getConnectionDisplayString());
    }

    final String infoMessage;

    if (singleConnection) {
      // Safe to index because singleConnection guarantees exactly one element.
      final Connection2 connection = shareableConnections.get(0);

      infoMessage = String.format(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ?
                                  "The connection %s has saved username and password. Would you like to copy them to the new resource?" :
                                  "When you share a connection, passwords are not copied to the server, but will still be available on this computer if you have" +
                                      " stored them locally. You can choose to copy user names.", connection.getName());

    } else {
      infoMessage = FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ?
                    "The connections you are pasting have saved username and password. Would you like to copy the connection credentials?"
                                                                                   :
                    "When you share a connection, passwords are not copied to the server," +
                        " but will still be available on this computer if you have stored them locally. You can choose to copy user names.";

      chooseEachButton = new Button(buttonsGroup, SWT.RADIO);
      chooseEachButton.setText("Let me choose for each connection");
      // The chooser sits in its own composite, indented with a 22-pixel margin, under the
      // choose-each radio.
      final Composite chooserGroup = createChooserComposite(buttonsGroup);

      connectionChooser = new ConnectionChooser(chooserGroup, shareableConnections);
      connectionChooser.setEnabled(chooseEachButton.getSelection());

      // SWT radio buttons also fire Selection when they are deselected, so picking any other radio
      // disables the chooser again.
      chooseEachButton.addListener(SWT.Selection, event -> connectionChooser.setEnabled(chooseEachButton.getSelection()));
    }

    infoText.setText(infoMessage);
    return area;
  }


  @Override
  public int open() {
    // With nothing shareable, the dialog is skipped and OK is returned, so connections are not
    // reset to DO_NOT_COPY.
    if (shareableConnections.isEmpty()) {
      return Window.OK;
    }

    // we can set do not copy to all selected connections because we will override it in okPressed method if necessary.
    selectedConnections.forEach(CopyCredentialsOption.DO_NOT_COPY::apply);
    return super.open();
  }


  private boolean canShare(final Connection2 connection) {
    // Requires the TEAM_SHARING flag in every case. A connection that is not itself shareable
    // still qualifies when the password-copy flag is on and it has a password.
    return FeatureFlags.TEAM_SHARING.isEnabled() && (connection.isShareable() || (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() && connection.hasPassword()));
  }


  @Override
  protected void okPressed() {
    // The radios are exclusive, so at most one branch applies. The null checks cover the password
    // and choose-each radios, which exist only under the flag or with several connections.
    if (doNotCopyButton.getSelection()) {
      selectedConnections.forEach(CopyCredentialsOption.DO_NOT_COPY::apply);
    } else if (copyUsernameButton.getSelection()) {
      selectedConnections.forEach(CopyCredentialsOption.COPY_USERNAME::apply);
    } else if (copyUsernameAndPasswordButton != null && copyUsernameAndPasswordButton.getSelection()) {
      selectedConnections.forEach(CopyCredentialsOption.COPY_USERNAME_AND_PASSWORD::apply);
    } else if (chooseEachButton != null && chooseEachButton.getSelection()) {
      // Asks the chooser for a mode for each selected connection, including connections that were
      // filtered out of shareableConnections.
      selectedConnections.forEach(connection -> connectionChooser.getCopyMode(connection).apply(connection));
    }

    super.okPressed();
  }

  private Composite createChooserComposite(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    composite.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(22, 0, 0, 0).build());
    return composite;
  }
}
