/*
 * Process-wide registry that keeps one NotificationDialog and one NoticeDialog per parent shell. A
 * later request for the same parent is added to, or updates, the existing window instead of
 * opening another. The public show methods target the application's main shell. One shared
 * listener on each parent's Resize and Move events repositions both windows. Each change to the
 * notification dialog also repositions the notice, so the notice stays stacked above it.
 */
package t3.utils.gui.dialogs2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;

public class NoticeManager {
	public static NoticeManager instance = new NoticeManager();

	/** The same manager as {@link #instance}, under the names other screens use. */
	
	
	private NoticeManager() { }
	
	
	/**
	 * Raw lists cast on read; entries leave them only through each dialog's close callback.
	 */
	private final List dialogs = new ArrayList();
	private final List notices = new ArrayList();
	
	/**
	 * A single shared instance, so ensureListener can recognise it by equality and avoid
	 * registering it twice.
	 */
	private final Listener shellListener = (e) -> {
		Shell shell = (Shell) e.widget;
		refreshDialog(shell);
		refreshNotice(shell);
	};
	
	
	public void show(NoticeConfig config) {
		showOn(AppWindow.getShell(), config, UUID.randomUUID());
	}
	
	public void showWithId(NoticeConfig config, UUID id) {
		showOn(AppWindow.getShell(), config, id);
	}
	
	@SuppressWarnings("checkstyle:MissingJavadocMethod")
	public void showWithAction(NoticeConfig config, UUID id, Runnable listener) {
		showDialog(AppWindow.getShell(), config, id, listener);
	}
	
	private void showOn(Shell parent, NoticeConfig config, UUID id) {
		showDialog(parent, config, id, null);
	}
	
	private void showDialog(Shell parent, NoticeConfig config, UUID id, Runnable listener) {
		// Only one dialog is kept per parent shell; further requests are added to the existing one.
		ensureListener(parent, SWT.Resize);
		ensureListener(parent, SWT.Move);
	
		NotificationDialog dialog = findDialog(parent);
		if (dialog == null) {
			NotificationDialog finalDialog =
					new NotificationDialog(parent, config, id, () -> refreshNotice(parent), listener);
			// On close, the dialog leaves the list and the notice is repositioned now that it has
			// nothing to stack on.
			finalDialog.setCloseCallback(() -> {
				dialogs.remove(finalDialog);
				refreshNotice(parent);
			});
			dialogs.add(finalDialog);
			finalDialog.open();
		} else {
			dialog.addNotification(config, id);
		}
	
		// Repositions the notice after any change to the notification dialog, since the notice's
		// height offset depends on it.
		refreshNotice(parent);
	}
	
	public void showNotice(Shell parent, NoticeType type, String message) {
		// Only one notice is kept per parent shell; further requests update the existing one.
		ensureListener(parent, SWT.Resize);
		ensureListener(parent, SWT.Move);
	
		NoticeDialog dialog = findNotice(parent);
		if (dialog == null) {
			NoticeDialog finalDialog = new NoticeDialog(parent, type, message);
			finalDialog.setCloseCallback(() -> notices.remove(finalDialog));
			notices.add(finalDialog);
			finalDialog.open();
		} else {
			dialog.update(type, message);
		}
	}
	
	
	/**
	 * Adds the shared listener for the event only if the shell does not already hold it, so
	 * repeated show calls on one parent register it once.
	 */
	private void ensureListener(Shell shell, int event) {
		boolean hasListener = false;
		Listener listener = shellListener;
	
		if (shell.getListeners(event).length > 0) {
			for (Listener element : shell.getListeners(event)) {
				if (element.equals(listener)) {
					hasListener = true;
					break;
				}
			}
		}
	
		if (!hasListener) {
			shell.addListener(event, listener);
		}
	}
	
	private void refreshNotice(Shell parent) {
		NoticeDialog dialog = findNotice(parent);
		if (dialog != null) {
			dialog.positionShell();
		}
	}
	
	private void refreshDialog(Shell parent) {
		NotificationDialog dialog = findDialog(parent);
		if (dialog != null) {
			dialog.positionShell();
		}
	}
	
	private NoticeDialog findNotice(Shell parent) {
		for (Object object : notices) {
			NoticeDialog dialog = (NoticeDialog) object;
			// Matches on identity of the toast shell's parent, which gives each parent shell its
			// own slot.
			if (dialog.getShell().getParent() == parent) {
				return dialog;
			}
		}
	
		return null;
	}
	
	NotificationDialog findDialog(Shell parent) {
		for (Object object : dialogs) {
			NotificationDialog dialog = (NotificationDialog) object;
			if (dialog.getShell().getParent() == parent) {
				return dialog;
			}
		}
	
		return null;
	}
}
