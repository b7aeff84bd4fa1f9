/*
 * Shows a borderless popup in the lower-right of the parent shell that holds one or more notices,
 * keyed by UUID in insertion order, and displays the one at currentIndex. The base class builds
 * the header, content and action bars when the shell opens. showNotification then fills the labels
 * from the current NoticeConfig. It also toggles the switcher header and the per-notice close item
 * by notice count, and resizes and repositions the shell. Survey notices add a 0–10 rating row,
 * built on first use, whose choice is passed to the action handler. Dismissing the last notice
 * closes the dialog, and close runs closeCallback and onClose.
 */
package t3.utils.gui.dialogs2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import app.utils.gui.FontManager;
import app.utils.gui.ColorUtil;
import app.utils.gui.FontKeys;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.Theme;
import app.utils.gui.ImageCache;

public class NotificationDialog extends DialogBase {

    /**
     * Used when the switcher header is visible (more than one notice); 356x210 is scaled, giving
     * 534x315 at a scale of 1.5.
     */
    private Point expandedSize = new Point((int) Math.round(356 * SwtUtils.getScaleFactorX()),(int) Math.round(210 * SwtUtils.getScaleFactorY()));
    /**
     * Used when a single notice is shown and the header is excluded; it is scaled the same way as
     * expandedSize.
     */
    private Point collapsedSize= new Point((int) Math.round(368 * SwtUtils.getScaleFactorX()), (int) Math.round(182 * SwtUtils.getScaleFactorY()));

	/**
	 * Raw map from UUID to NoticeConfig, so each read casts. Its insertion order defines the
	 * indexes used by notificationAt, currentIndex and the switcher text. getNotifications returns
	 * this same map.
	 */
	private final LinkedHashMap notifications = new LinkedHashMap();
	/**
	 * Zero-based position of the shown notice; the switcher displays it plus one.
	 */
	private int currentIndex = 0;
	private BasePanel dismissAllPanel;
	private Label switcherLabel;
	private Label typeIconLabel;
	private Label titleLabel;
	private ToolItem dismissItem;
	private Label bodyLabel;
	private Label actionLabel;
	private Label dismissLabel;

	private final Runnable onNotificationChanged;
	private final Runnable onClose;
	private Composite surveyPanel;
	/**
	 * Stays null until a rating button is clicked. Nothing here resets it, so it carries over to
	 * later survey notices.
	 */
	private Integer selectedChoice = null;
	/**
	 * The highlighted rating button; its background returns to normalBackground when another
	 * choice is picked.
	 */
	private Composite selectedOption;
	/**
	 * Body column that holds the body label and, later, the survey row. buildContentArea declares
	 * a local of the same name, so buildBodyArea assigns this field explicitly.
	 */
	private Composite contentPanel2;
	private final Color normalBackground = Theme.resolveColorFrom("primary-background", ColorUtil.rgb(247, 247, 247));
	private final Color selectedBackground = Theme.resolveColorFrom("primary-background", ColorUtil.rgb(229, 230, 229));
	
	public NotificationDialog(final Shell parentShell, final NoticeConfig noticeConfig, final UUID id
			, final Runnable onNotificationChanged, final Runnable onClose) {
		super(parentShell);
		// The expanded size is the initial size passed to getInitialSize; showNotification later
		// picks the real size from the notice count.
		preferredSize = expandedSize;
		this.onNotificationChanged = onNotificationChanged;
		notifications.clear();
		notifications.put(id, noticeConfig);
		this.onClose = onClose;
		// With no onClose callback, the dialog closes itself when the parent shell is disposed.
		if (null == onClose) {
			// Close notification dialog if parent shell is disposed
			parentShell.addDisposeListener(disposeEvent -> close());
		}
	}
	
	@Override
	protected void buildDismissAllBar(final Composite contentPanel) {
		// Header row with the switcher in the first column and a "Dismiss all" close item in the
		// second.
		dismissAllPanel = new BasePanel(contentPanel, SWT.NONE);
		dismissAllPanel.setBackground(dismissAllColor());
		dismissAllPanel.setLayout(GridLayoutBuilder.create().columns(2).marginSize(15, 7).build());
		dismissAllPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// focus out
		dismissAllPanel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
		// border painter
		dismissAllPanel.addPaintListener(paintEvent -> SwtUtils.drawBorder(paintEvent.gc, dismissAllPanel
				, borderColor, false, true, false, false));
		// notification switcher
		buildSwitcher(dismissAllPanel);
		// The close item's toolbar is recoloured to match the header background.
		createCloseItem(dismissAllPanel, "Dismiss all").getParent().setBackground(dismissAllPanel.getBackground());
	}

	/**
	 * In the dark theme each channel is raised by 6 and clamped, so 227 becomes 233.
	 */
	private Color dismissAllColor() {
		final Color background = Theme.resolveColorFrom("primary-background", ColorUtil.rgb(227, 227, 227));
		final int adjustment = ThemeSettings.instance.isDarkTheme() ? 6 : 0;
		return ColorUtil.clampedRgb(background.getRed() + adjustment, background.getGreen() + adjustment, background.getBlue() + adjustment);
	}

	@Override
	protected void buildContentArea(final Composite contentPanel) {
		// content area
		final ContentPanel contentPanel2 = new ContentPanel(contentPanel, SWT.NONE);
		contentPanel2.setBackground(backgroundColor());
		// Two columns: the icon column spans both rows, next to the title row and the body row.
		contentPanel2.setLayout(GridLayoutBuilder.create().marginSize(15, 11).spacing(0, 7).columns(2).build());
		contentPanel2.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		// focus out
		contentPanel2.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
		// icon
		final Composite iconPanel = new Composite(contentPanel2, SWT.NONE);
		iconPanel.setBackground(contentPanel2.getBackground());
		iconPanel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(0, 10, 3, 0).build());
		iconPanel.setLayoutData(LayoutDataBuilder.create().span(1, 2).alignment(SWT.FILL, SWT.FILL).grab(false, true).build());
		// focus out
		iconPanel.addListener(SWT.MouseUp,  event -> getParentShell().forceFocus());
		typeIconLabel = new Label(iconPanel, SWT.NONE);
		typeIconLabel.setBackground(iconPanel.getBackground());
		// focus out
		typeIconLabel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
		// title
		final Composite titlePanel = new Composite(contentPanel2, SWT.NONE);
		titlePanel.setBackground(contentPanel2.getBackground());
		titlePanel.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).build());
		titlePanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		// focus out
		titlePanel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
		titleLabel = new Label(titlePanel, SWT.NONE);
		titleLabel.setBackground(titlePanel.getBackground());
		titleLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		titleLabel.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
		// focus out
		titleLabel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
		// Per-notice close item in the title row; showNotification shows it only while there is a
		// single notice.
		dismissItem = createCloseItem(titlePanel, "Dismiss");
		dismissItem.getParent().setBackground(titlePanel.getBackground());
		// message body
		buildBodyArea(contentPanel2);
	}
	
	private void buildBodyArea(Composite contentPanel2) {
		// Assigns the field; the parameter with the same name is the outer content panel.
		this.contentPanel2 = new Composite(contentPanel2, SWT.NONE);
		this.contentPanel2.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(true, false).build());
		this.contentPanel2.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 8).columns(1).build());
		this.contentPanel2.setBackground(backgroundColor());
		// notification body
		bodyLabel = new Label(this.contentPanel2, SWT.WRAP);
		bodyLabel.setBackground(contentPanel2.getBackground());
		bodyLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		bodyLabel.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
		// focus out
		bodyLabel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
	
        // With the light theme on Linux, title and body take the system list foreground colour.
        if (Platform2.isLinux() && !ThemeSettings.instance.isDarkTheme()) {
        	titleLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        	bodyLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        }
	}

	/**
	 * builds the survey panel with the rating options 0 to 10
	 * @param contentPanel2
	 */
	private void buildSurveyArea(Composite contentPanel2) {
		// Eleven columns, one for each rating from 0 to 10. The negative horizontal spacing of -3
		// pulls neighbouring buttons 3 px together.
		surveyPanel = new Composite(contentPanel2, SWT.NONE);
		surveyPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(11).spacing(-3, 0).build());
		surveyPanel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		surveyPanel.setBackground(backgroundColor());
		for (int i = 0; i <= 10 ; i++) {
			buildChoiceButton(i);
		}
	}

	/**
	 * build a choice button and configure the click handler for the supplied rating value
	 * @param i
	 */
	private void buildChoiceButton(int i) {
		// A Composite stands in for a button. Its size hint of 29x28 is not scaled here.
		final Composite button = new Composite(surveyPanel, SWT.PUSH);
		button.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		button.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).hint(29, 28).grab(true, true).build());
		// Local colour for the button outline, separate from the dialog's borderColor field.
		final Color borderColor = ColorUtil.rgb(188, 188, 188);
		button.addPaintListener(paintEvent -> SwtUtils.drawBorder(paintEvent.gc, button, borderColor, true, true, true, true));
		button.setBackground(normalBackground);
		final Label buttonLabel = new Label(button, SWT.PUSH);
		buttonLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		buttonLabel.setText(String.valueOf(i));
		button.addListener(SWT.MouseUp, mouseEvent -> selectChoice(i, button));
		// Listens on both the composite and the label, because SWT delivers a click to the control
		// under the pointer.
		buttonLabel.addListener(SWT.MouseUp, mouseEvent -> selectChoice(i, button));
	}

	/**
	 * handle selection of a rating choice
	 *
	 * @param choiceNo	- the selected rating value (0 - 10)
	 * @param choiceButton- the clicked button panel
	 */
	private void selectChoice(int choiceNo, Composite choiceButton) {
		getParentShell().forceFocus();
		// Only one button stays highlighted: the previous one goes back to the normal background.
		if (null != selectedOption) selectedOption.setBackground(normalBackground);
		selectedOption = choiceButton;
		choiceButton.setBackground(selectedBackground);
		selectedChoice = choiceNo;
		// The first selection re-enables the action label, which configureSurveyAction greys out
		// and disables while no choice exists.
		if (! actionLabel.getEnabled()) {
			actionLabel.setForeground(Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)));
			actionLabel.setEnabled(true);
		}
	}

	@Override
	protected void buildActionBar(Composite contentPanel) {
		// action bar
		final HolderPanel holderPanel = new HolderPanel(contentPanel, SWT.NONE);
		holderPanel.setBackground(backgroundColor());
		holderPanel.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0)
				.margins(15, 15, 11, 10).build());
		holderPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// focus out
		holderPanel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
		// border
		holderPanel.addPaintListener(paintEvent -> SwtUtils.drawBorder(paintEvent.gc, holderPanel
				, borderColor, true, false, false, false));
		// Its text and click handler are replaced for each notice by updateAction.
		actionLabel = new Label(holderPanel, SWT.NONE);
		actionLabel.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
		actionLabel.setBackground(holderPanel.getBackground());
		actionLabel.setForeground(Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)));
		actionLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		actionLabel.addListener(SWT.MouseEnter, event -> actionLabel.setCursor(handCursor));
		dismissLabel = new Label(holderPanel, SWT.NONE);
		dismissLabel.setText("Dismiss");
		// Removes only the current notice; the header's close item closes the whole dialog.
		dismissLabel.addListener(SWT.MouseUp, event -> {
			getParentShell().forceFocus();
			dismissCurrent();
		});
		dismissLabel.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
		dismissLabel.setBackground(holderPanel.getBackground());
		dismissLabel.setForeground(Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)));
		dismissLabel.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());
		dismissLabel.addListener(SWT.MouseEnter, event -> dismissLabel.setCursor(handCursor));
	}

	/**
	 * Advances the key iterator index+1 times, so index 0 gives the first key. The index must lie
	 * within 0..size-1, or iterator.next throws NoSuchElementException.
	 */
	private UUID notificationAt(int index) {
		Iterator iterator = notifications.keySet().iterator();
		UUID current = UUID.randomUUID();
		while (index >= 0) {
			current = (UUID) iterator.next();
			--index;
		}
		return current;
	}
	
	private void dismissCurrent() {
		// With one notice left it is removed and the dialog closes. Otherwise the current notice
		// is removed and a neighbour is shown.
		if (notifications.size() < 2) {
			notifications.remove(notificationAt(0));
			close();
		} else {
			notifications.remove(notificationAt(currentIndex));
			// Keeps the index in range after a removal at the end: with 3 notices and currentIndex
			// 2, size drops to 2 and the index becomes 1.
			if (currentIndex > notifications.size() -1) --currentIndex;
			showNotification(currentIndex);
			// Runs after the display already shows the new current notice.
			onNotificationChanged.run();
		}
		// Runs after every dismissal, including ones that leave notices open.
		if (null != onClose) onClose.run();
	}

	
	private void buildSwitcher(Composite dismissAllPanel) {
		final Composite switchPanel = new Composite(dismissAllPanel, SWT.NONE);
		switchPanel.setBackground(dismissAllPanel.getBackground());
		// Three columns: previous arrow, "n of m" label, next arrow.
		switchPanel.setLayout(GridLayoutBuilder.create().columns(3).marginSize(0, 0)
				.spacing(4, 0).build());
		switchPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
		// focus out
		switchPanel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());

			// previous button
			final ToolBar previous = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(switchPanel);
			previous.setBackground(dismissAllPanel.getBackground());
            previous.setLayoutData(LayoutDataBuilder.create().grab(false, true).build());
            previous.addListener(SWT.MouseEnter, event -> previous.setCursor(handCursor));

            final ToolItem previousItem = new ToolItem(previous, SWT.PUSH);
            previousItem.setImage(ImageCache.getImage(ThemeSettings.instance.getTypeIconDir() + "Arrow_left.png"));
            previousItem.setToolTipText("Previous");
            previousItem.addListener(SWT.Selection, event -> {
            	getParentShell().forceFocus();
            	// Wraps from the first notice to the last.
            	showPrevious();
            });
        
			// switchPanel
			switcherLabel = new Label(switchPanel, SWT.NONE);
			switcherLabel.setBackground(dismissAllPanel.getBackground());
	        if (Platform2.isLinux() && !ThemeSettings.instance.isDarkTheme())
	        	switcherLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
            switcherLabel.setLayoutData(LayoutDataBuilder.create().build());
            switcherLabel.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_SWITCHER_FONT, Display.getDefault()));
            // Initial text uses currentIndex 0 and the current map size; showNotification
            // refreshes it.
            switcherLabel.setText(switcherText());
            // focus out
            switcherLabel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
			
			
            // next button
			final ToolBar next = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(switchPanel);
			next.setBackground(dismissAllPanel.getBackground());
            next.setLayoutData(LayoutDataBuilder.create().grab(false, true).build());
            next.addListener(SWT.MouseEnter, event -> next.setCursor(handCursor));

            final ToolItem nextItem = new ToolItem(next, SWT.PUSH);
            nextItem.setImage(ImageCache.getImage(ThemeSettings.instance.getTypeIconDir() + "Arrow_right.png"));
            nextItem.setToolTipText("Next");
            nextItem.addListener(SWT.Selection, event -> {
            	getParentShell().forceFocus();
            	showNext();
            });
	}

	public void addNotification(final NoticeConfig noticeConfig, final UUID id) {
		// Keeps at most one APP_UPDATE notice. removeIf on the values view removes those entries
		// from the map itself before the new one is appended.
		if (noticeConfig.getType() == NoticeType.APP_UPDATE) {
			// remove any existing app update notification
			notifications.values().removeIf(notice -> ((NoticeConfig)notice).getType() == NoticeType.APP_UPDATE);
		}
		// If id is already a key, put replaces the notice in its old position, but the last entry
		// is the one shown.
		notifications.put(id, noticeConfig);
		// Shows the newest entry; the shell and labels must already exist, so this needs an opened
		// dialog.
		showNotification(notifications.size() -1);
	}
	
	private void showPrevious() {
	    // Wraps at the start: with 3 notices, index 0 goes to 2.
	    showNotification(currentIndex != 0 ? (currentIndex - 1) : (notifications.size() - 1));
    }

    private void showNext() {
        // Wraps at the end: with 3 notices, index 2 goes to 0.
        showNotification((currentIndex != (notifications.size() - 1)) ? (currentIndex + 1) : 0);
	}

	/**
	 * makes the notification with the given index in notifications the current one for display.
	 * 
	 * @param index
	 */
	public void showNotification(final int index) {
		// Looks the notice up by position before currentIndex is updated, so the switcher text
		// below uses the new index.
		final NoticeConfig noticeConfig = (NoticeConfig) notifications.get(notificationAt(index));
		currentIndex = index;
		final int numNotifications = notifications.size();
		if (dismissAllPanel != null) {
			if (switcherLabel != null)
				switcherLabel.setText(switcherText());
			// The header shows only with more than one notice. exclude makes the grid leave no gap
			// when it is hidden.
			dismissAllPanel.setVisible(numNotifications > 1);
			((GridData) dismissAllPanel.getLayoutData()).exclude = ! dismissAllPanel.isVisible();
		}

		typeIconLabel.setImage(noticeConfig.getType().getIcon());
		titleLabel.setText(noticeConfig.getTitle());
		bodyLabel.setText(noticeConfig.getMessage());
		// The opposite rule: the per-notice close item shows only when the header is hidden.
		dismissItem.getParent().setVisible(numNotifications < 2);
		((GridData) dismissItem.getParent().getLayoutData()).exclude = ! dismissItem.getParent().isVisible();
		// re-layout title and body
		titleLabel.getParent().layout();
		bodyLabel.getParent().layout();
		
		// build the survey panel the first time a survey is shown
		if (noticeConfig.getType() == NoticeType.SURVEY && surveyPanel == null) buildSurveyArea(contentPanel2);
		updateAction(noticeConfig);
		// resize and reposition the shell
		preferredSize = dismissAllPanel.isVisible() ? expandedSize : collapsedSize;
		getShell().setSize(preferredSize);
		getShell().layout(true, true);
		positionShell();
		// show or hide the survey panel
		if (surveyPanel != null) {
			((GridData) surveyPanel.getLayoutData()).exclude = noticeConfig.getType() != NoticeType.SURVEY;
			// Non-survey notices exclude the row so it takes no space.
			surveyPanel.setVisible(noticeConfig.getType() == NoticeType.SURVEY);
		}
		// Lays out the whole panel again after the visibility and exclude changes.
		contentPanel.layout(true, true);
	}
	
	private void updateAction(final NoticeConfig noticeConfig) {
		if (noticeConfig.getActionText() != null) {
			actionLabel.setText(noticeConfig.getActionText());
			// Each call adds one MouseUp handler and removes the oldest, so the label keeps a
			// single handler bound to the current notice.
			if (actionLabel.getListeners(SWT.MouseUp).length > 0)
				actionLabel.removeListener(SWT.MouseUp, actionLabel.getListeners(SWT.MouseUp)[0]);
			actionLabel.addListener(SWT.MouseUp, event -> {
				// surveys report the selected rating, other notifications run their action
                getParentShell().forceFocus();
                // A survey passes selectedChoice to its progress callback; other notices run their
                // action. Closable notices are then dismissed.
                if (noticeConfig.getType() == NoticeType.SURVEY) {
                    noticeConfig.getProgressCallback().accept(selectedChoice);
                } else {
                    noticeConfig.getAction().run();
                }
                if (noticeConfig.isClosable())
                    dismissCurrent();
            });
			// set the UI visible
			actionLabel.setVisible(true);
			// The action label's row is laid out again after its text changes.
			actionLabel.getParent().layout();
			// set up specific button configs
			if (noticeConfig.getType() == NoticeType.SURVEY) {
				configureSurveyAction();
			} else if (noticeConfig.getType() == NoticeType.APP_UPDATE) {
				configureUpdateAction();
			} else {
				((GridData) dismissLabel.getLayoutData()).exclude = false;
				actionLabel.setForeground(Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)));
				dismissLabel.setVisible(true);
				actionLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
			}
		} else {
			// With no action text only the action label is hidden; the Dismiss link keeps whatever
			// state the previous notice left.
			actionLabel.setVisible(false);
		}
	}

	private void configureSurveyAction() {
		// suppress dismiss label
		((GridData) dismissLabel.getLayoutData()).exclude = true;
		dismissLabel.setVisible(false);
		actionLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.END, SWT.CENTER).build());
		// Greyed and disabled until a rating is picked; if a choice already exists, the label
		// stays as it is.
		if (selectedChoice == null) {
			actionLabel.setForeground(Theme.resolveColorFrom("links", ColorUtil.rgb(189, 207, 238)));
			actionLabel.setEnabled(false);
		}
	}

	private void configureUpdateAction() {
		// suppress dismiss label
		((GridData)dismissLabel.getLayoutData()).exclude = true;
		dismissLabel.setVisible(false);
		// Update notices put the action on the left, always enabled, and hide Dismiss.
		actionLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.LEFT, SWT.CENTER).build());
		actionLabel.setForeground(Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)));
		actionLabel.setEnabled(true);
	}

	private String switcherText() {
		// Two-notice map at index 1 gives "Notification 2 of 2".
		return "Notification " + (currentIndex+1) + " of " + notifications.size();
	}

	
	@Override
	public int open() {
		// An empty map leaves the shell unopened and returns CANCEL.
		int result = Window.CANCEL;
		if (notifications.size() > 0) {
			result = super.open();
			// After a successful open, the newest notice fills the labels and sets the size.
			if (result == Window.OK) showNotification(notifications.size() -1);
		}
		// Focus goes back to the parent whether or not the shell opened.
		getParentShell().forceFocus();
		return result;
	}
	
	@Override
	public boolean close() {
		// Both callbacks run before the base close disposes the cursor and the shell.
		if (closeCallback != null)
			closeCallback.run();
		if (null != onClose) onClose.run();
		return super.close();
	}

	/**
	 * Returns the live map, not a copy, so changes affect the dialog's indexes.
	 */
	public LinkedHashMap getNotifications() {
		return notifications;
	}
	
}
