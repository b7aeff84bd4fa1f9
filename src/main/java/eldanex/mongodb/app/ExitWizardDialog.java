/*
 * Wizard dialog whose close asks exitGuard for confirmation; a refusal keeps the dialog open, and
 * a confirmation ends the process with status 0.
 */
package eldanex.mongodb.app;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.wizard.ActivationWizard;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.gui.wizard.SettingsStore;

class ExitWizardDialog extends DialogHelper {
	/**
	 * Consulted on every close attempt through confirmExit.
	 */
	final ActivationWizard exitGuard;
	
	ExitWizardDialog(Shell parentShell, IWizard newWizard, SettingsStore settingsStore, boolean useNativeOSButtons, boolean keepShellMaximized, boolean keepShellMinimized, ActivationWizard exitGuard) {
		super(parentShell, newWizard, settingsStore, useNativeOSButtons, keepShellMaximized, keepShellMinimized);
		this.exitGuard = exitGuard;
	}

	@Override
	public boolean close() {
		// closing the dialog terminates the application once confirmed
		if(exitGuard.confirmExit())
			System.exit(0);
		else
			return false;
		
		return super.close();
	}
}
