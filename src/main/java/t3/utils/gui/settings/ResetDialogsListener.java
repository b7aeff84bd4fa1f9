/*
 * On selection, resets the stored bookmarks, clears the never-ask flag in the TrialSettings
 * preference store and saves that store, then shows an information dialog over the panel's shell
 * confirming the reset.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.settings.AppProperties;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;

class ResetDialogsListener extends SelectionAdapter {
	final NotificationsPanel owner;

	ResetDialogsListener(NotificationsPanel notificationsPanel) {
		owner = notificationsPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AppProperties.getInstance().getBookmarks().reset();

		KeyValueStore trialKvs = PreferenceManager.getInstance().subStore("TrialSettings");
		trialKvs.setBoolean("trialNeverAsk", false);
		trialKvs.save();

		// The shell comes from the panel's content composite, so the panel must have built its
		// content before this button can be used.
		MessageDialogs.showInformation(owner.content.getShell(), "Reset Dialog & Warnings", "All dialogs and warnings with \"Don't show this message again\" are reset.");
	}
}
