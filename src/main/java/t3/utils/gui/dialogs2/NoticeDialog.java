/*
 * Short-lived toast below its parent shell showing an icon, a wrapping message with links, and a
 * dismiss button. It closes itself after the configured notification duration. open starts a
 * java.util.Timer whose task hands close back to the UI thread. update swaps the icon and text and
 * restarts that timer, so the delay counts from the latest message. close cancels the timer and
 * runs the close callback before the base close, which is how NoticeManager drops the toast from
 * its list. positionShell stacks the toast above the parent's NotificationDialog when that dialog
 * is visible.
 */
package t3.utils.gui.dialogs2;

import java.util.Timer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

class NoticeDialog extends DialogBase {
	/**
	 * Replaced rather than reused on restart, because a cancelled java.util.Timer refuses further
	 * tasks.
	 */
	private Timer timer = new Timer();
	private final long closeDelay = AppProperties.getInstance().getToastNotificationDuration();
	protected NoticeType type;
	private Label iconLabel;
	private String message;
	private Link messageLink;
	
	
	NoticeDialog(Shell parent, NoticeType type, String message) {
		super(parent);
		
		// The base size of 356 by 84 is scaled per axis; for example, a factor of 1.5 gives 534 by
		// 126.
		preferredSize = new Point(
				(int) Math.round(356 * SwtUtils.getScaleFactorX()),
				(int) Math.round(84 * SwtUtils.getScaleFactorY()));
		this.type = type;
		this.message = message;
	}
	
	
	@Override
	protected void buildContentArea(Composite parent) {
		ContentPanel contentPanel = new ContentPanel(parent, SWT.NONE);
		contentPanel.setBackground(backgroundColor());
		contentPanel.setLayout(GridLayoutBuilder.create().marginSize(15, 8).spacing(15, 0).columns(3).build());
		contentPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
		// A click anywhere on the toast returns focus to the parent shell instead of leaving it on
		// the toast.
		contentPanel.addListener(SWT.MouseUp, e -> getParentShell().forceFocus());
	
		iconLabel = new Label(contentPanel, SWT.NONE);
		iconLabel.setBackground(contentPanel.getBackground());
		iconLabel.setLayoutData(LayoutDataBuilder.create().grab(false, true).build());
		iconLabel.setImage(getType().getIcon());
		iconLabel.addListener(SWT.MouseUp, e -> getParentShell().forceFocus());
	
		messageLink = new Link(contentPanel, SWT.WRAP);
		messageLink.setBackground(contentPanel.getBackground());
		// On Linux without an applied theme, the link is given the list foreground colour
		// explicitly.
		if (Platform2.isLinux() && !ThemeSettings.instance.isThemeApplied()) {
			messageLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
		messageLink.setText(message);
		messageLink.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
		messageLink.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
		messageLink.addListener(SWT.MouseUp, e -> getParentShell().forceFocus());
		SwtUtils.addLinkHandler(messageLink);
	
		ToolItem closeButton = createCloseItem(contentPanel, "Dismiss");
		Composite closeButtonContainer = closeButton.getParent();
		closeButtonContainer.setBackground(contentPanel.getBackground());
	}
	
	
	void update(NoticeType type, String message) {
		setType(type);
		iconLabel.setImage(getType().getIcon());
		this.message = message;
		messageLink.setText(this.message);
		// Because each update restarts the timer, a run of updates keeps the toast open until the
		// last message has been shown for the full delay.
		restartCloseTimer();
		// Deep layout, so the new text rewraps and the shell refits around it.
		getShell().layout(true, true);
	}
	
	private void restartCloseTimer() {
		timer.cancel();
		timer = new Timer();
		timer.schedule(new DisplayCloseTask(this), closeDelay);
	}
	
	
	@Override
	protected void positionShell() {
		super.positionShell();
	
		// Stack above a visible notification dialog of the same parent
		NotificationDialog notificationDialog = NoticeManager.instance.findDialog(getParentShell());
		if (notificationDialog == null || !notificationDialog.getShell().isVisible()) {
			return;
		}
		
		Rectangle rect = getParentShell().getBounds();
	
		// Keeps x and sets the top to the parent's bottom minus this toast's height, 25 scaled
		// pixels, the other dialog's height and 8 scaled pixels. At scale 1, with parent y 0,
		// parent height 800 and a 100-high dialog, that gives 800 - 84 - 25 - 100 - 8 = 583.
		getShell().setLocation(
				getShell().getLocation().x,
				rect.y + rect.height
						- preferredSize.y
						- (int) Math.round(SwtUtils.getScaleFactorY() * 25)
						- notificationDialog.getShell().getSize().y
						- (int) Math.round(SwtUtils.getScaleFactorY() * 8));
		
	}
	
	
	@Override
	public int open() {
		int result = super.open();
		// Listeners and the timer are set up only when the window actually opened. Disposing the
		// parent closes the toast, and disposing the toast cancels its timer.
		if (result == Window.OK) {
			getParentShell().addDisposeListener(event -> close());
			getShell().addDisposeListener((e) -> timer.cancel());
			timer.schedule(new TimedCloseTask(this), closeDelay);
			// Repositions after opening so the stacking offset applies to the now-visible shell.
			positionShell();
		}
	
		// Runs whatever the result, so keyboard focus goes back to the parent shell.
		getParentShell().forceFocus();
		return result;
	}
	
	@Override
	public boolean close() {
		timer.cancel();
		// The callback runs before the base close, so the manager forgets this toast first.
		if (closeCallback != null) {
			closeCallback.run();
		}
	
		return super.close();
	}
	
	
	public NoticeType getType() {
		return type;
	}
	
	public void setType(NoticeType type) {
		this.type = type;
	}
}
