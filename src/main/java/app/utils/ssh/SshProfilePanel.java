/*
 * Adds a profile combo and a save button to the SSH panel. The combo lists a blank placeholder,
 * defaultProfile, which stands for free-typed values, followed by the profiles held in the
 * CredentialManager. Choosing a profile copies its values into the shared credential wrapper and
 * the widgets. Any edit in the widgets moves the selection back to the placeholder. Saving reads
 * the widgets, asks for a name, creates or updates that profile in the store, then reloads the
 * combo and selects the saved profile.
 */
package app.utils.ssh;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.ssh.ProfileTable;
import app.eldanex.gui.ssh.SaveProfileDialog;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.credential.SshCredentialView;
import t3.eldanex.gui.credential.SshCredentialWrapper;
import t3.eldanex.gui.credentials.manager.CredentialManager;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.ai.passwords.EncryptedString;
import app.utils.gui.EnumCombo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Extends the basic SSH panel with selection and saving of SSH profiles.
 *
 */
public class SshProfilePanel extends SshPanel {
    /**
     * Never stored; equality with this object is how the panel tells "no saved profile selected"
     * apart from a real profile.
     */
    protected final SshCredential defaultProfile = new SshCredential();
    private final CredentialManager profileStore;
    private EnumCombo profileCombo;
    private SshCredential currentProfile;
    private Button saveButton;
    /**
     * Passed to the store with every create and update.
     */
    private final String registeredFrom;

    public SshProfilePanel(Composite parent, CredentialManager profileStore, SshCredential currentProfile,
                       String registeredFrom) {
        super(parent);
        this.registeredFrom = registeredFrom;
        // A null argument starts the panel on the placeholder.
        this.currentProfile = (currentProfile != null) ? currentProfile : defaultProfile;
        this.profileStore = profileStore;
        profileCombo.setItems(buildProfileList(), currentProfile);
        profileCombo.setEnabled(isTunnelEnabled());
    }

    /**
     * Copies every value of the chosen profile into the wrapper, with passwords placed in new
     * EncryptedString objects. updateSaveButton has to run last: if the widgets still differed
     * from the wrapper, isModified would be true and the selection would jump back to the
     * placeholder.
     */
    private void applyProfile(SshCredential profile) {
        currentProfile = profile;
        ((SshCredentialWrapper) credentialField).setServerDescription(new ServerAddress2(profile.getServerDescription()));
        ((SshCredentialWrapper) credentialField).setAuthMode(profile.getAuthMode());
        ((SshCredentialWrapper) credentialField).setUsername(profile.getUsername());
        ((SshCredentialWrapper) credentialField).setSshPassword(new EncryptedString(profile.getSshPassword()));
        ((SshCredentialWrapper) credentialField).setPrivateKeyPath(profile.getPrivateKeyPath());
        ((SshCredentialWrapper) credentialField).setUsePrivateKeyPassword(profile.isUsePrivateKeyPassword());
        ((SshCredentialWrapper) credentialField).setPrivateKeyPassword(new EncryptedString(profile.getPrivateKeyPassword()));
        ((SshCredentialWrapper) credentialField).getCredential().setEnabled(isTunnelEnabled());
        refreshFields();
        readFields();
        updateSaveButton();
    }

    /**
     * The placeholder always comes first, then the stored profiles in whatever order the store
     * returns them.
     */
    private List buildProfileList() {
        List list = new LinkedList();
        list.add(defaultProfile);
        list.addAll(profileStore.values());
        return list;
    }

    protected void createProfileCombo(Composite parent) {
        (new Label(parent, 0)).setText("SSH Profile: ");
        profileCombo = new EnumCombo(parent, new ArrayList(),
                defaultProfile, (Function<SshCredential, String>) (profile) -> (profile.equals(defaultProfile)) ? getNewProfileLabel() : profile.getName());
        profileCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        profileCombo.addChangeListener((Consumer<SshCredential>) this::applyProfile);
    }

    /**
     * Example: with "prod" selected and nothing edited, fieldsModified is false and the selection
     * is not the placeholder, so the button stays disabled. After a username edit, the selection
     * becomes the placeholder, and the button is enabled only if the widgets differ from the blank
     * placeholder and the input is valid.
     */
    protected void updateSaveButton() {
        boolean fieldsModified = isModified(credentialField);
        if (fieldsModified) {
            setCurrentProfile(defaultProfile);
        }
        // A saved profile stays selected only while the tunnel is enabled.
        if (!this.getCurrentProfile().equals(defaultProfile) && !isTunnelEnabled()) {
            setCurrentProfile(defaultProfile);
        }
        if (!SwtUtils.isWidgetDisposedOrNull(saveButton)) {
            saveButton.setEnabled((fieldsModified || currentProfile.equals(defaultProfile)) &&
                    isModified(defaultProfile) && !isInvalid());

        }
    }

    /**
     * True as soon as any one of the eight values differs from its widget. The port is compared as
     * text, so 22 matches "22" but not "022".
     */
    protected boolean isModified(SshCredentialView profile) {
        return ! profile.getServerDescription().getHost().equals(hostField.getHostValue()) ||
                ! String.valueOf(profile.getServerDescription().getPort()).equals(hostField.getPortValue()) ||
                ! profile.getUsername().equals(usernameField.getUsernameValue()) ||
                ! profile.getAuthMode().equals(authModeCombo.getAuthModeValue()) ||
                ! profile.getSshPassword().equals(passwordField.getPasswordValue()) ||
                ! profile.getPrivateKeyPath().equals(keyPathField.getPathValue()) ||
                ! profile.getPrivateKeyPassword().equals(keyPasswordField.getPasswordValue()) ||
                profile.isUsePrivateKeyPassword() != usePasswordCheck.isSelected();
    }

    public SshCredential getCurrentProfile() {
        return this.currentProfile;
    }

    /**
     * Keeps the field and the combo's visible selection in step.
     */
    protected void setCurrentProfile(SshCredential profile) {
        this.currentProfile = profile;
        profileCombo.select(this.currentProfile);
    }

    /**
     * Routes every editable widget to updateSaveButton. secondaryToggle is optional and is only
     * hooked when it exists.
     */
    public void addChangeListeners() {
        Runnable observer = this::updateSaveButton;
        hostField.addChangeObserver(observer);
        usernameField.addChangeObserver(observer);
        authModeCombo.addChangeObserver(observer);
        passwordField.addChangeObserver(observer);
        keyPasswordField.addChangeObserver(observer);
        keyPathField.addChangeObserver(observer);
        usePasswordCheck.addToggleListener((value) -> {
            observer.run();
        });
        if (secondaryToggle != null) {
            secondaryToggle.addToggleListener((value) -> {
                observer.run();
            });
        }

    }

    private void createSaveButton(Composite parent) {
        saveButton = new Button(parent, 8);
        saveButton.setLayoutData(LayoutDataBuilder.create().alignment(131072, 4).span(2, 1).build());
        saveButton.setText("Save SSH Profile");
        saveButton.addSelectionListener(new SaveProfileListener(this));
        // Starts disabled; updateSaveButton decides when it becomes usable.
        saveButton.setEnabled(false);
    }

    final void saveProfile() {
        try {
            // A read failure is reported and stops the save before the name dialog opens.
            readFields();
        } catch (Exception e) {
            showError(e);
            return;
        }

        final SaveProfileDialog dialog = new SaveProfileDialog(getShell(),
                                                               ProfileTable.allRows(profileStore));
        if (dialog.open() != IDialogConstants.OK_ID) {
            return;
        }

        SshCredential newProfile = SshCredential.fromSshSettings(((SshCredentialWrapper) credentialField).getCredential(), dialog.getProfileName());

        try {
            // The same name means an update in place; a new name creates a profile.
            if (profileStore.containsKey(newProfile.getName())) {
                profileStore.updateCredential(newProfile.getName(), newProfile, registeredFrom);
            } else {
                profileStore.createCredential(newProfile, registeredFrom);
            }
            // The combo is reloaded with the saved profile included, then setCurrentProfile moves
            // the selection to it. If the store throws, the combo is left as it was.
            profileCombo.setItems(buildProfileList(), defaultProfile);
            setCurrentProfile(newProfile);
        } catch (Exception e) {
            showError(e);
        }
    }

    @Override
    protected void createControls(Composite panel) {
        // Widgets are added to the panel in this call order, so reordering these calls changes the
        // layout.
        createHostFields(panel);
        createHelpText(panel);
        createProfileCombo(panel);
        createUsernameField(panel);
        createKeyPathField(panel);
        createAuthModeButton(panel, SshCredentialContainer.AUTH_MODE.PASSWORD);
        createAuthModeButton(panel, SshCredentialContainer.AUTH_MODE.PRIVATE_KEY);
        createSaveButton(panel);
    }

    @Override
    protected void setPanelEnabled(boolean enabled) {
        profileCombo.setEnabled(enabled);
        // Disabling always turns the save button off; enabling recomputes its state, which may
        // also reset the selection to the placeholder.
        if(! enabled) {
            if (!SwtUtils.isWidgetDisposedOrNull(saveButton)) {
                saveButton.setEnabled(false);
            }
        } else {
            updateSaveButton();
        }
        super.setPanelEnabled(enabled);
    }

    protected void createHelpText(Composite panel) {
        Label helpText = new Label(panel, 64);
        helpText.setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 16777216).grab(true, false).span(2, 1).size(636, -1).build());
        helpText.setText("Select an existing SSH profile or enter the SSH credentials in the fields below.\n\nIf required, you can create new SSH profiles in the Preferences dialog or when you edit or create a connection in the Connection Manager.");
    }

    protected void showError(Exception e) {
        MessageDialogs.showError(getShell(), "Error", e);
    }

    protected String getNewProfileLabel() {
        return "New Profile";
    }

    /**
     * Reloads the stored profiles into the combo, keeping the current selection.
     */
    public void refreshKeys() {
        profileCombo.setItems(buildProfileList(), currentProfile);
    }

    /**
     * The saved profile the panel shows, or null for free-typed values.
     */
    public SshCredential getSelectedCredential() {
        return currentProfile.equals(defaultProfile) ? null : currentProfile;
    }
}
