/*
 * Shows a small popup shell holding a clickable link next to an anchor point, and can close that
 * popup before running an action. The constructor builds, packs and shows the popup at once. The
 * selection, mouse and focus listeners it registers each receive this dispatcher and the action.
 * closeThen disposes the shell before invoking the action.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ActionDispatcher {

	private final Shell shell;
	private final Link link;

	public ActionDispatcher(Point anchor, Shell parentShell, String text, Runnable action) {
		// The popup is placed to the right of the anchor by SwtUtils.unscaleX(10) at the anchor's
		// height; 150 and 10 are passed to the popup factory as they are.
		this.shell = FormLayouts.createPopupShell(parentShell, anchor.x + SwtUtils.unscaleX(10), anchor.y, 150, 10, true);
		this.link = new Link(shell, 0);
		link.setText(text);
		link.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		link.setLayoutData(LayoutDataBuilder.createDefault().build());

		link.addSelectionListener(new SelectionAction(this, action));
		link.addMouseListener(new RunOnMouseDown(this, action));
		link.addFocusListener(new FocusAction(this, action));
		shell.pack();
		shell.setVisible(true);
	}

	/**
	 * Disposes first, so the popup is gone before the action runs; a null action only closes.
	 */
	final void closeThen(Runnable action) {
		close();
		if (action != null) {
			action.run();
		}
	}

	public void close() {
		// The disposal guard lets close be called repeatedly without disposing the shell twice.
		if (!SwtUtils.isWidgetDisposedOrNull(shell)) {
			shell.dispose();
		}
	}

	public boolean isHovered() {
		// Display.getCurrent() is null off the UI thread, so this must be called on it; true only
		// when the cursor is over the shell or its link.
		Control control = Display.getCurrent().getCursorControl();
		return control == shell || control == link;
	}
}
