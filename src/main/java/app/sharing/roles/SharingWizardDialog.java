/*
 * Wizard dialog that locks navigation while a BaseWizardPage runs its page action: lockButtons is
 * set, the buttons are refreshed so they turn off, and close is refused until the action finishes.
 * updateButtons lets the superclass decide each button first and then can only disable it, never
 * enable it.
 */
package app.sharing.roles;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.gui.wizard.SettingsStore;
import t3.utils.widgets.SwtUtils;

public class SharingWizardDialog extends DialogHelper {
    private boolean lockButtons;

    public SharingWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    public SharingWizardDialog(Shell parentShell, IWizard newWizard, boolean isMultiProperty) {
        super(parentShell, newWizard, isMultiProperty);
    }

    public SharingWizardDialog(Shell parentShell, IWizard newWizard, SettingsStore placementMode, boolean isMultiProperty) {
        super(parentShell, newWizard, placementMode, isMultiProperty);
    }

    public SharingWizardDialog(Shell parentShell, IWizard newWizard, SettingsStore placementMode, boolean isMultiProperty, boolean showExportMenu, boolean showSettingsButton) {
        super(parentShell, newWizard, placementMode, isMultiProperty, showExportMenu, showSettingsButton);
    }

    @Override
    public boolean close() {
        // Returning false keeps the dialog open while a page action runs.
        if (lockButtons) {
            return false;
        }
        return super.close();
    }

    @Override
    protected void performPageAction() {
        IWizardPage page = getCurrentPage();
        if ((page instanceof BaseWizardPage)) {
            this.lockButtons = true;
            updateButtons();
            try {
                super.performPageAction();
            } finally {
                // Clearing the lock in finally turns the buttons back on even if the page action
                // throws.
                this.lockButtons = false;
                updateButtons();
            }
        } else {
            super.performPageAction();
        }
    }

    @Override
    public void updateButtons() {
        super.updateButtons();

        if (SwtUtils.isWidgetAlive(this.backButton)) {
            // The superclass state is combined with the lock, e.g. Next enabled by the superclass
            // stays off while locked; a disposed or missing button is skipped.
            this.backButton.setEnabled((this.backButton.getEnabled()) && (!this.lockButtons));
        }
        if (SwtUtils.isWidgetAlive(this.nextButton)) {
            this.nextButton.setEnabled((this.nextButton.getEnabled()) && (!this.lockButtons));
        }
        if (SwtUtils.isWidgetAlive(this.finishButton))
            this.finishButton.setEnabled((this.finishButton.getEnabled()) && (!this.lockButtons));
    }
}
