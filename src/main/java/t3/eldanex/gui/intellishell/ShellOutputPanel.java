/*
 * Shows the raw shell output in a ConnectionTab under a toolbar with restart, an optional
 * legacy-shell toggle, clear and pin buttons, and posts status notices to a ScriptEditor model.
 * The ShellPanelActions callbacks update the tab title, the notices and the outputStarted flag.
 * selectAllInActive clears notices, shows the running dialog and marks the tab running, and
 * clearInActive undoes those steps. setSelectedItems appends result lines, and outputStarted tells
 * the view whether a batch is the first since the last reset. Notice links carrying the id
 * "restart-shell" come back through onAction, which clears shell notices and asks the host to
 * restart.
 */
package t3.eldanex.gui.intellishell;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.Platform2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import app.utils.shell.ShellOutput;
import t3.eldanex.gui.banner.Messages;
import t3.eldanex.gui.util.ToolItemToggleBinder;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.osversion.MacOsVersion;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

class ShellOutputPanel extends BaseShellPanel implements ShellPanelActions {

	/**
	 * The controller this panel asks for shell state (ready, restarting, cancelled, logging) and
	 * uses to restart the shell and to show or hide the running and progress dialogs.
	 */
	final IntelliShellController host;
	private final ScriptEditor noticeModel;
	/**
	 * A system cursor belongs to the Display, so this panel must not dispose it.
	 */
	private final Cursor waitCursor;
	/**
	 * The text widget's own cursor, read once at construction so that restoreCursor can put it
	 * back later.
	 */
	private final Cursor textCursor;
	private final ConnectionTab outputView;
	private ToolBar toolBar;

	private ToolItem restartItem;

	ToolItem legacyItem;
	Runnable pinToggle;

	/**
	 * Stays false until the first append after a reset. appendResults passes its negation to
	 * appendLines, so only the first batch is flagged as a fresh start. restorePanels,
	 * redoInActive and clearInActive set it back to false.
	 */
	private boolean outputStarted = false;

	/**
	 * The toolbar is built before the output view, so in the single-column grid it sits above the
	 * output. The cursor fields can only be read once the view exists.
	 */
	ShellOutputPanel(Composite parent, IntelliShellController host, ScriptEditor model) {
		super(parent, SWT.NONE);
		this.host = host;
		this.noticeModel = model;
		// Link ids clicked in the model's notices are delivered to onAction.
		model.setContentListener((Consumer<String>) this::onAction);
		ShortcutTable bindings = createKeyBindings();
		model.getParent().addTraverseListener(e -> {
			// Acts only while traversal is still allowed. When the table handles the key (Esc or
			// the clear-view shortcut), doit is set to false, so SWT does not also perform the
			// default traversal for that key.
			if (e.doit && bindings.dispatchKey(e.keyCode, e.stateMask)) {
				e.doit = false;
			}
		});

		setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());

		buildToolBar(this);
		outputView = createOutputView(this);
		textCursor = outputView.getViewer().getTextWidget().getCursor();
		waitCursor = outputView.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
		showControl(outputView);
	}

	private void buildToolBar(Composite parent) {
		Composite toolParent = new Composite(parent, SWT.NONE);
		// Three columns with zero outer margins at the sides and 2 pixels at top and bottom. The
		// holder grabs horizontal space only, so the output view below takes all the extra height.
		toolParent.setLayout(GridLayoutBuilder.create().columns(3).marginSize(3, 3).spacing(5, 0)
				.margins(0, 0, 2, 2).build());
		toolParent.setLayoutData(LayoutDataBuilder.create().size(SWT.FILL, SWT.FILL).grab(true, false).build());

		toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(toolParent);
		toolBar.setLayoutData(LayoutDataBuilder.create().size(SWT.BEGINNING, SWT.CENTER).build());

		restartItem = new ToolItem(toolBar, SWT.PUSH);
		restartItem.setText("Restart the MongoDB Shell");
		restartItem.setToolTipText("Restart the underlying MongoDB Shell process");
		restartItem.addSelectionListener(new RestartShellListener(this));
		restartItem.setImage(IconRegistry2.getIcon(GuiIcon.RestartMongoShell));

		SwtUtils.createSpacerToolItem(toolBar, 4);

		// The legacy toggle exists only when the host is not restartable. Otherwise legacyItem
		// stays null, and setShellVariant and setLegacyItemState do nothing.
		if (!host.isRestartable()) {
			addLegacyItem(toolBar);
			SwtUtils.createSpacerToolItem(toolBar, 4);
		}

		ToolItem clearItem = new ToolItem(toolBar, SWT.PUSH);
		clearItem.setImage(IconRegistry2.getIcon(GuiIcon.Broom));
		clearItem.setText("Clear raw shell output");

		ShortcutBinder.bindToolTipWithShortcut(clearItem, "Clears the raw shell output tab",
				ShortcutAction2.INTELLISHELL_CLEAR_RESULT_VIEW, "");
		clearItem.addSelectionListener(new ClearSelectionListener(this));
		SwtUtils.getToolBarSections(toolBar);

		ToolItem pinItem = new ToolItem(toolBar, SWT.CHECK);
		pinItem.setText("Pin new results");
		pinItem.setToolTipText("Pin new result tabs by default");
		pinItem.setImage(IconRegistry2.getIcon(GuiIcon.Pin));

		// Ties the check state to host.isLoggingEnabled. Running it once sets the initial
		// selection, and the Runnable is kept in a field so it can be run again to resync.
		pinToggle = ToolItemToggleBinder.bind(pinItem, host::isLoggingEnabled);
		pinToggle.run();

		pinItem.addSelectionListener(new PinSelectionListener(this, pinItem));
	}

	private void addLegacyItem(ToolBar toolBar) {
		legacyItem = new ToolItem(toolBar, SWT.CHECK);
		legacyItem.setText("Use legacy shell");
		legacyItem.setImage(IconRegistry2.getIcon(GuiIcon.UseLegacyShell));
		// It starts disabled with the custom-executable tooltip. Only setShellVariant enables it.
		legacyItem.setEnabled(false);
		legacyItem.setToolTipText("Switching the MongoDB Shell is not available, "
				+ "since the IntelliShell is using a custom executable.\n"
				+ "Please manually edit the \"IntelliShell\" settings on the global preferences instead and restart the shell.");
		legacyItem.addSelectionListener(new LegacyShellToggleListener(this));
	}

	/**
	 * Mirrors the flag into the check state and enables the toggle. For example, true gives a
	 * checked item with the tooltip "Change to mongosh shell and restart the shell process in this
	 * tab".
	 */
	public void setShellVariant(boolean mongosh) {
		if (legacyItem == null)
			return;
		legacyItem.setSelection(mongosh);
		legacyItem.setEnabled(true);
		legacyItem.setToolTipText(
				"Change to " + (mongosh ? "mongosh" : "mongo") + " shell and restart the shell process in this tab");
	}

	/**
	 * Always leaves the toggle disabled. The first flag chooses between the global-settings reason
	 * and the connection-configuration reason in the tooltip.
	 */
	public void setLegacyItemState(boolean disabledByGlobalSettings, boolean legacyDisabled) {
		if (legacyItem == null)
			return;
		legacyItem.setSelection(legacyDisabled);
		legacyItem.setEnabled(false);
		StringBuilder button = new StringBuilder("Switching the MongoDB Shell is not available, ");
		button.append("since the ");
		if (disabledByGlobalSettings)
			button.append(
					"global settings use a custom executable. \nPlease manually edit the \"IntelliShell\" settings "
							+ "on the global preferences instead and restart the shell.");
		else
			button.append(
					"connection uses a custom configuration.\nPlease manually edit the \"IntelliShell\" settings "
							+ "on your connection configuration instead and restart the shell.");
		legacyItem.setToolTipText(button.toString());
	}

	/**
	 * Returns the view's flag for whether any line was truncated. After the first call, later
	 * calls pass false until outputStarted is reset.
	 */
	private boolean appendResults(List results) {
		boolean truncated = outputView.appendLines(results, !outputStarted);
		outputStarted = true;
		// On macOS Big Sur the view is repainted explicitly after each append.
		if (MacOsVersion.BIGSUR.equals(Platform2.get().getVersion()))
			outputView.redraw();
		return truncated;
	}

	/**
	 * Repainting is turned off for the three clearing steps. The finally block turns it back on
	 * even if clearing throws, so the viewer is never left frozen.
	 */
	private void clearOutputQuietly() {
		outputView.getViewer().setRedraw(false);
		try {
			clearOutput();
		} finally {
			outputView.getViewer().setRedraw(true);
		}
	}

	private void clearOutput() {
		outputView.clear();
		outputView.setText("");
		outputView.detach();
	}

	private ConnectionTab createOutputView(Composite parent) {
		ConnectionTab view = new ConnectionTab(parent, SWT.NONE);
		view.setLayoutData(LayoutDataBuilder.create().size(SWT.FILL, SWT.FILL).grab(true, true).build());
		view.setShowToolbar(false);
		view.setShowFilter(false);
		Menu menu = view.getContextMenu();
		// The context menu's listener is given this panel, and its reset item clears the output
		// through refreshDisplay.
		menu.addMenuListener(new ClearMenuListener(this, menu));
		return view;
	}

	private ShortcutTable createKeyBindings() {
		ShortcutTable bindings = new ShortcutTable();
		bindings.forKey(SWT.ESC).setAction(() -> {
			// Esc does something only while a progress dialog is open, and then it cancels that
			// dialog.
			if (host.progressDialog != null)
				host.progressDialog.cancel();
		});
		// The clear shortcut and the toolbar's clear button both end in clearOutputQuietly.
		bindings.forBinding(ShortcutAction2.INTELLISHELL_CLEAR_RESULT_VIEW).setAction(() -> refreshDisplay());
		return bindings;
	}

	public void setRestartEnabled(boolean enabled) {
		// The item may already be disposed when the panel is torn down, so the state change is
		// skipped then.
		if (!SwtUtils.isWidgetDisposedOrNull(restartItem)) {
			restartItem.setEnabled(enabled);
		}
	}

	private void hideNotice(Messages message) {
		noticeModel.hideNotice(message);
	}

	private boolean isNoticeShown(Messages message) {
		return noticeModel.hasNotice(message);
	}

	private void showNotice(Messages message, String content, boolean doNotShowAgain) {
		noticeModel.addNotice(message, content, doNotShowAgain);
	}

	private void onAction(String id) {
		// "restart-shell" is the only id handled, and it matches the action links in the
		// terminated and interrupt notices. Notices are cleared before the restart so that stale
		// status messages are removed.
		if ("restart-shell".equals(id)) {
			clearShellNotices();
			host.restartShell();
		}
	}

	private void showTruncatedNotice() {
		showNotice(Messages.SHELL_LINES_TRUNCATED, "Some output lines with more than 64000 characters "
				+ "have been truncated in the text output.", false);
	}

	private void hideTruncatedNotice() {
		hideNotice(Messages.SHELL_LINES_TRUNCATED);
	}

	private boolean isTruncatedNoticeShown() {
		return isNoticeShown(Messages.SHELL_LINES_TRUNCATED);
	}

	private void hideFrozenNotice() {
		hideNotice(Messages.SHELL_PROCESS_SEEMS_FROZEN);
	}

	private boolean isFrozenNoticeShown() {
		return isNoticeShown(Messages.SHELL_PROCESS_SEEMS_FROZEN);
	}

	private void showTerminatedNotice() {
		showNotice(Messages.SHELL_PROCESS_HAS_TERMINATED, "The MongoDB Shell has terminated. "
				+ "<a href=\"studio3t-action://restart-shell\">Click here</a> to restart it.", false);
	}

	private void hideTerminatedNotice() {
		hideNotice(Messages.SHELL_PROCESS_HAS_TERMINATED);
	}

	private void showInterruptNotice() {
		showNotice(Messages.SHELL_INTERRUPT_REQUESTED,
				"<a href=\"studio3t-action://restart-shell\">Click here</a> to restart the shell.", false);
	}

	private boolean isInterruptNoticeShown() {
		return isNoticeShown(Messages.SHELL_INTERRUPT_REQUESTED);
	}

	private void hideInterruptNotice() {
		hideNotice(Messages.SHELL_INTERRUPT_REQUESTED);
	}

	private void hideReplicaSetNotice() {
		hideNotice(Messages.SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH);
	}

	/**
	 * The truncated notice is left alone here. Callers that also want it gone call
	 * hideTruncatedNotice themselves.
	 */
	private void clearShellNotices() {
		hideFrozenNotice();
		hideTerminatedNotice();
		hideInterruptNotice();
		hideReplicaSetNotice();
	}

	private String buildWelcomeText() {
		StringBuilder builder = new StringBuilder();
		builder.append(
				"// ============================ INTELLISHELL ================================").append("\n")
				.append("// Commands and scripts will be run on your configured MongoDB Shell.").append("\n")
				.append("// All executed commands and scripts share one shell environment, including").append("\n")
				.append("// declared functions and variables, until the shell is restarted.").append("\n")
				.append("// ").append("\n")
				.append("// On top, IntelliShell adds some powerful tools to the regular shell:").append("\n")
				.append("//   - ").append(ShortcutAction2.INTELLISHELL_RUN_SCRIPT.formatFirstKeyCombination())
				.append(" runs the entire script").append("\n")
				.append("//   - ")
				.append(ShortcutAction2.INTELLISHELL_RUN_STATEMENT_AT_CURSOR.formatFirstKeyCombination())
				.append(" runs the statement at the current cursor position").append("\n")
				.append("//   - ").append(ShortcutAction2.INTELLISHELL_RUN_SELECTION.formatFirstKeyCombination())
				.append(" runs the current selection").append("\n")
				.append("//   - ")
				.append(ShortcutAction2.INTELLISHELL_RUN_SELECTION_OR_SCRIPT.formatFirstKeyCombination())
				.append(" run the current selection, or the entire script").append("\n")
				.append("//     if nothing is selected").append("\n")
				.append("//   - ")
				.append(ShortcutAction2.INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR
						.formatFirstKeyCombination())
				.append(" runs the current selection, or the statement at the").append("\n")
				.append("//     current cursor position if nothing is selected").append("\n")
				.append("//   - ESC offers you to restart the shell should you want to cancel the")
				.append("\n")
				.append("//     execution of the current command or script").append("\n")
				.append("//   - \"cls\" clears the raw shell output tab").append("\n")
				.append("//   - Run Shell Queries via ").append(AppInfo.getResultsTabName())
				.append(" for full access to query results").append("\n")
				.append("// --------------------------------------------------------------------------").append("\n");
		return builder.toString();
	}

	private void printWelcome() {
		ConnectionTab view = getConnectionTab();
		// Nothing is printed if no view is available.
		if (view == null)
			return;

		String welcome = buildWelcomeText();
		view.addLineType("welcome");
		view.appendText(welcome, false);
	}

	private void printOutput(ShellOutput output) {
		ConnectionTab view = getConnectionTab();
		if (view == null)
			return;
		view.addLineType("output");
		// The newline separates the output from the welcome banner that restorePanels prints just
		// before it.
		view.appendText("\n", false);
		view.appendText(output.getText(), false);
	}

	private void restoreCursor() {
		outputView.getViewer().getTextWidget().setCursor(textCursor);
	}

	private void setTabTitle(String title) {
		CTabItem tab = SwtUtils.findTabItem(this);
		if (tab != null) {
			tab.setText(title);
			tab.getParent().layout(true, true);
		}
	}

	private void markRunning() {
		setTabTitle("Raw shell output - Running");
	}

	private void markIdle() {
		setTabTitle("Raw shell output");
	}

	@Override
	public void refreshDisplay() {
		clearOutputQuietly();
	}

	@Override
	public void onReset() {
		clearShellNotices();
	}

	/**
	 * The order matters: the output is wiped and outputStarted is reset before the welcome banner
	 * and the active result are written, so the next appended batch counts as a fresh start.
	 */
	@Override
	public void restorePanels() {
		markIdle();
		clearShellNotices();
		hideTruncatedNotice();
		clearOutputQuietly();
		outputStarted = false;
		printWelcome();
		printOutput(host.getActiveResult());
	}

	@Override
	public void undoInActive() {
		// Returns early only when the host is in IntelliShell mode. A null host still gets the
		// notice. The true argument lets the user suppress this notice in future.
		if (host != null && host.isIntelliShellMode())
			return;
		showNotice(Messages.SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH,
				"Connections to replica sets using SSH tunnelling are not fully supported by the MongoDB Shell. "
						+ "Some of the replica set features like \"read preference\" and \"read preference tag sets\" "
						+ "are only available with direct connections.",
				true);
	}

	@Override
	public void redoInActive() {
		// The flag is reset before the early return, so output after a restart or cancel still
		// counts as a fresh start. The terminated notice is shown only when the host is neither
		// restarting nor cancelled.
		outputStarted = false;
		if (host.isRestarting() || host.isCancelled())
			return;
		showTerminatedNotice();
	}

	@Override
	public void selectAllInActive() {
		clearShellNotices();
		hideTruncatedNotice();
		host.showRunningDialog();
		markRunning();
	}

	@Override
	public void clearInActive() {
		host.hideRunningDialog();
		markIdle();
		outputStarted = false;
		// If the shell is not ready, the existing notices are kept, so for example a terminated
		// notice stays visible.
		if (!host.isShellReady())
			return;
		clearShellNotices();
	}

	@Override
	public void setSelectedItems(List results) {
		// A null list is ignored. Any non-null batch hides a shown frozen notice, because new
		// lines have arrived. The truncated notice is added only once, even if several batches are
		// truncated.
		if (results != null) {
			if (isFrozenNoticeShown()) {
				hideFrozenNotice();
			}

			boolean truncated = appendResults(results);

			if (truncated && !isTruncatedNoticeShown())
				showTruncatedNotice();
		}
	}

	@Override
	public ConnectionTab getConnectionTab() {
		return outputView;
	}
}
