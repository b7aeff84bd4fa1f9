/*
 * An interactive shell terminal: a ConnectionTab editor holds output followed by a prompt and an
 * editable input region, and plain keys or MOD1+ENTER in the input call reloadQuery through
 * deactivate. Past inputs are kept newest first in a history list seeded from ScriptHistory; slot
 * 0 holds the live input, historyIndex marks the shown entry, and any index above 0 means a
 * recalled entry is being browsed and drawn in the inactive color. The *InActive callbacks and
 * setSelectedItems follow the shell's lifecycle: they lock or unlock the editor, show the prompt
 * and raise or clear notices for frozen, terminated, truncated or interrupted states. captureState
 * stores the input under "content", and the restoring constructor hands it to setScriptName so
 * restorePanels can put it back into the prompt.
 */
package t3.eldanex.gui.intellishell;

import static java.util.Collections.emptyList;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static t3.eldanex.gui.banner.Messages.SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH;
import static t3.eldanex.gui.banner.Messages.SHELL_INTERRUPT_REQUESTED;
import static t3.eldanex.gui.banner.Messages.SHELL_LINES_TRUNCATED;
import static t3.eldanex.gui.banner.Messages.SHELL_PROCESS_HAS_TERMINATED;
import static t3.eldanex.gui.banner.Messages.SHELL_PROCESS_SEEMS_FROZEN;
import static app.utils.actions.ShortcutAction2.INTELLISHELL_SWITCH_TERMINAL_SCRIPT;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_FILE_SAVE_FILE;
import static app.utils.actions.ShortcutBinder.plainKeyMatcher;
import static app.utils.actions.ShortcutBinder.sameModifiers;
import static t3.utils.widgets.SwtUtils.isEnterKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.recent.HistoryItem;
import app.utils.AppInfo;
import app.utils.FileFilter;
import app.utils.schema.CompletionProposalProvider;
import t3.utils.gui.theming.Theme;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.widgets.FileSaveDialog;

/**
 * IntelliShell panel.
 */
public class ShellEditorPanel extends IntelliShellEditor implements ShellPanelActions, StatefulObject {

    /**
     * Caps both loading and trimming; loadHistory can leave 51 entries (the empty live slot plus
     * 50 loaded ones), while addHistoryEntry trims the whole list, live slot included, to 50.
     */
    private static final int HISTORY_LIMIT = 50;

    /**
     * Raw list of strings, newest first: index 0 is the input being typed and higher indices are
     * older commands.
     */
    private List history;
    /**
     * Input saved by saveCurrentState and put back by restorePendingInput once clearInActive finds
     * the shell ready again.
     */
    private String pendingInput;
    /**
     * Holds getCaretLine at save time; restorePendingInput adds it to the input offset and applies
     * the sum only if it lies within the text.
     */
    private int pendingCaretOffset;
    /**
     * Position of the entry currently shown from history; 0 means the live input is being edited.
     */
    private int historyIndex;
    /**
     * Foreground used for recalled history text, taken from the theme key with dark gray as
     * fallback.
     */
    private final Color inactiveColor;

    private static final String SHELL_TERMINAL_ID = "ShellTerminal";

    /**
     * Tries first to rebuild a panel from stored state through StatefulObject.instantiateByKey,
     * passing parent and controller as key values; a fresh panel is built and activated only when
     * that returns null.
     */
    public static ShellEditorPanel getOrCreate(CTabFolder parent, IntelliShellController controller) {
        KeyValues keyValues = new KeyValues("parent", parent, "controller", controller);
        ShellEditorPanel panel = (ShellEditorPanel) StatefulObject.instantiateByKey(ShellEditorPanel.class, keyValues);

        if (panel == null) {
            panel = new ShellEditorPanel(parent, controller);
            panel.activate();
        }
        return panel;
    }

    public ShellEditorPanel(Composite parent, IntelliShellController controller) {
        super(parent, controller, true, 0);
        inactiveColor = Theme.resolveColorFrom("editor.inactive-text", getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        // History is loaded in the constructor, so the list and index exist before any key binding
        // or save hook reads them.
        loadHistory();
        refreshQueryAssist();
        updateRunItems();

        ConnectionTab tab = (ConnectionTab) getEditor();
        // Any printable key clears the interrupt notice; ESC (key code 27) counts as an ISO
        // control character, so the keypress that raises the notice does not clear it.
        tab.getViewer().getTextWidget().addVerifyKeyListener(event -> {
            if (!Character.isISOControl((char) event.keyCode) &&
                    isInterruptNoticeShown()) {
                clearInterruptNotice();
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    public ShellEditorPanel(ShellTerminalConfig config, KeyValues keyValues) {
        this((Composite) keyValues.get("parent"), (IntelliShellController) keyValues.get("controller"));
        restoreState(config);
        String outputText = (String) config.get("content");
        if (outputText != null)
            setScriptName(outputText);
    }

    @Override
    public void refreshDisplay() {
        resetDocument();
    }

    @Override
    public ConnectionTab getConnectionTab() {
        return (ConnectionTab) getEditor();
    }

    public void moveCaretToEnd() {
        getConnectionTab().scrollToEnd();
    }

    /**
     * Bound in removeDocumentView to plain keys and MOD1+ENTER typed in the input; runs
     * reloadQuery without saving.
     */
    final void deactivate() {
        reloadQuery(false);
    }

    @Override
    public void reloadQuery(boolean save) {
        if (getConnectionTab().getInputOffset() < 0)
            return;
        super.reloadQuery(save);
    }

    public void saveCurrentState() {
        ConnectionTab tab = getConnectionTab();
        // Only the text and caret line are kept; restorePendingInput puts them back and then
        // clears both fields.
        pendingInput = getInputText();
        pendingCaretOffset = tab.getCaretLine();
    }

    private void restorePendingInput() {
        // Null, empty or whitespace-only input returns before clearPendingInput, so such a value
        // stays stored.
        if (isBlank(pendingInput))
            return;

        replaceInput(pendingInput);
        ConnectionTab tab = getConnectionTab();
        StyledText textArea = tab.getViewer().getTextWidget();
        // Example: input offset 120 plus pending value 3 gives caret 123, set only if 123 is not
        // beyond the character count.
        int offset = tab.getInputOffset() + pendingCaretOffset;
        if (offset >= 0 && offset <= textArea.getCharCount())
            textArea.setCaretOffset(offset);

        clearPendingInput();
    }

    private void clearPendingInput() {
        pendingInput = null;
        pendingCaretOffset = 0;
    }

    /**
     * Puts the caret after the new text; for "db.x" the caret ends 4 characters into the input.
     */
    public void replaceInput(String text) {
        insertInput(text, text.length());
    }

    /**
     * Flushes pending auto-completion before the text changes, replaces the input, reveals from
     * the prompt start to the caret, selects at the caret, then reapplies the history coloring for
     * the current index.
     */
    private void insertInput(String text, int caretOffset) {
        flushAutoComplete();
        ConnectionTab tab = getConnectionTab();
        tab.replaceInput(text);
        tab.setEditableAppearance(false);
        int caretPosition = tab.getInputOffset() + caretOffset;
        int lineStart = tab.getPromptOffset();
        tab.getViewer().revealRange(lineStart, caretPosition);
        tab.setSelectionAt(caretPosition, true);
        updateHighlighting();
    }

    public void setEditable(boolean editable) {
        ConnectionTab tab = getConnectionTab();
        tab.setEditableAppearance(editable);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setSelectedItems(List autoCompletions) {
        if (autoCompletions != null) {
            if (isFrozenNoticeShown())
                clearFrozenNotice();
            if (getConnectionTab().appendLines(autoCompletions, false)) {
                if (!isTruncationNoticeShown())
                    notifyLinesTruncated();
            }

        } else {
            if (!isFrozenNoticeShown())
                notifyProcessFrozen();
        }
    }

    @Override
    protected void onActivate() {
        if (!isDisposed())
            saveOwnState();
    }

    @Override
    protected String getInputText() {
        return getConnectionTab().getInputText();
    }

    /**
     * Returns the span from input start to document end, e.g. offset 200 and end 215 give
     * Region(200, 15); it is null when either bound is negative or while a history entry is being
     * browsed.
     */
    @Override
    protected IRegion getSelectedRegion() {
        ConnectionTab tab = getConnectionTab();
        int offset = tab.getInputOffset();
        if (offset < 0)
            return null;
        int length = tab.getDocumentEnd();
        if (length < 0)
            return null;
        return isBrowsingHistory() ? null : new Region(offset, length - offset);
    }

    protected ConnectionTab createEditor(Composite composite) {
        ConnectionTab editor = new ConnectionTab(composite, SWT.BORDER);
        SourceViewer viewer = editor.getViewer();
        // Every change to the widget text calls exitHistoryBrowsing.
        viewer.getTextWidget().addModifyListener(event -> {
            exitHistoryBrowsing();
        });

        Menu popupMenu = editor.getContextMenu();
        popupMenu.addMenuListener(new FieldMenuListener(this, popupMenu));
        return editor;
    }

    @Override
    protected CompletionProposalProvider getProposalProvider() {
        return getContext2().getPrimaryResult();
    }

    /**
     * Writes the whole editor text, output and input, to the chosen file; a cancelled dialog
     * returns false without writing.
     */
    @Override
    protected boolean saveFile() {
        String fileName = (new FileSaveDialog(getShell(), getDefaultFileName())
                .setFilters(FileFilter.TEXT_FILES, FileFilter.ALL_FILES))
                .saveFile();
        if (fileName == null)
            return false;

        ConnectionTab editor = getConnectionTab();
        return writeFile(new File(fileName), editor.getText());
    }

    @Override
    protected String getDefaultFileName() {
        return "Save Shell Content As ...";
    }

    /**
     * Unlike saveFile, writes only the current input text, with script filters in the dialog.
     */
    @Override
    protected boolean saveFileAs() {
        String fileName = (new FileSaveDialog(getShell(), getDefaultFileName())
                .setFilters(FileFilter.JAVASCRIPT_FILES, FileFilter.ALL_FILES))
                .saveFile();
        return fileName != null && writeFile(new File(fileName), getInputText());
    }

    @Override
    protected String openFile() {
        return "Save Prompt Content As ...";
    }

    @Override
    protected void addToolBarItems(ToolBar toolbar) {
    }

    @Override
    protected void configureSaveItem(ToolItem item) {
        ShortcutBinder.setToolTipShortcutDefault(item, "Save the current shell as ...", MAIN_MENU_FILE_SAVE_FILE);
    }

    @Override
    protected void configureSaveMenuItems(MenuItem saveItem, MenuItem openItem) {
        saveItem.setText("Save the complete shell as ...");
        openItem.setText("Save the current prompt as ...");
    }

    @Override
    void onTitleChanged(String cleanOutput) {
    }

    @Override
    protected void configureOpenItem(ToolItem item) {
    }

    /**
     * Tags the item with a component id and wires a listener that activates this panel on
     * selection.
     */
    @Override
    protected void configureRunItem(ToolItem item) {
        item.setToolTipText("Run prompt (ENTER)");
        item.setData("@@_3T_COMPONENT_ID_@@", "RUN_INTELLISHELL_SCRIPT_BUTTON");
        item.addSelectionListener(new ActivatePanelListener(this));
    }

    @Override
    protected List addRunItems(ToolBar toolbar) {
        return emptyList();
    }

    /**
     * On the first step away from the live input, slot 0 is overwritten with the current text so
     * it can be returned to. Example: history ["", "b", "a"] with "c" typed becomes ["c", "b",
     * "a"], and up shows "b", then "a", then stays at the last index.
     */
    private void navigateOlderHistory() {
        if (historyIndex == 0) {
            // save current input state for recovery
            history.remove(0);
            history.add(0, getInputText());
        }
        if (historyIndex < history.size() - 1) {
            ++historyIndex;
            String text = (String) history.get(historyIndex);
            replaceInput(text);
        }
    }

    /**
     * At index 0 there is nothing newer; otherwise one step down, and reaching 0 shows the live
     * input saved by navigateOlderHistory.
     */
    private void navigateNewerHistory() {
        if (historyIndex == 0)
            return;

        --historyIndex;
        String text = (String) history.get(historyIndex);
        replaceInput(text);
    }

    /**
     * At index 0 the text presentation of the input is invalidated so normal styling is reapplied;
     * while browsing the input is painted with inactiveColor instead.
     */
    private void updateHighlighting() {
        ConnectionTab tab = getConnectionTab();
        SourceViewer viewer = tab.getViewer();
        int offset = tab.getInputOffset();
        int length = tab.getDocumentEnd();
        if (historyIndex == 0) {
            viewer.invalidateTextPresentation(offset, length - offset);
        } else
            tab.setForegroundStyle(inactiveColor, offset, length);
    }

    /**
     * Reverses a copy of ScriptHistory's items so the last item comes first, keeps at most 50,
     * converts each with toString and puts an empty live slot in front. Example: 80 stored items
     * give 50 entries plus the slot, 51 in all, with historyIndex 0.
     */
    private void loadHistory() {
        ScriptHistory main = ScriptHistory.getInstance();
        List<HistoryItem> items = new ArrayList<>(main.copyItems());
        Collections.reverse(items);
        items = items.subList(0, Math.min(items.size(), HISTORY_LIMIT));
        List<String> collect = items.stream()
                .map(HistoryItem::toString)
                .collect(Collectors.toList());

        history = new LinkedList();
        history.add(0, "");
        history.addAll(collect);
        historyIndex = 0;
    }

    private boolean isBrowsingHistory() {
        return historyIndex != 0;
    }

    /**
     * Copies the text on screen into slot 0 and returns to index 0, so a recalled entry becomes
     * the live input and its coloring is reset.
     */
    @Override
    protected void onBeforeSave() {
        history.remove(0);
        String inputText = getInputText();
        history.add(0, inputText);
        historyIndex = 0;
        updateHighlighting();
    }

    private void exitHistoryBrowsing() {
        if (isBrowsingHistory())
            onBeforeSave();
    }

    /**
     * Runs when a prompt is shown. If slot 0 is already empty nothing is added; otherwise a new
     * empty slot shifts the last input to index 1, an input equal to its predecessor is dropped,
     * and the oldest entries are cut down to HISTORY_LIMIT. Example: ["ls", "ls", "x"] becomes
     * ["", "ls", "ls", "x"], then ["", "ls", "x"].
     */
    private void addHistoryEntry() {
        if (!history.isEmpty() && ((String) history.get(0)).isEmpty())
            return;

        history.add(0, "");
        if (history.size() > 2 && ((String) history.get(1)).equals(history.get(2))) {
            history.remove(1);
        }
        while (history.size() > HISTORY_LIMIT) {
            history.remove(history.size() - 1);
        }
    }

    @Override
    public void onReset() {
        clearAllNotices();
    }

    /**
     * Rebuilds the terminal in order: cursor and notices reset, document cleared, controls
     * enabled, welcome text, output header, then a fresh prompt. Pending input is dropped, and a
     * restored script name is placed into the prompt once and then cleared.
     */
    @Override
    public void restorePanels() {
        restoreCursor();
        clearAllNotices();
        clearTruncationNotice();
        resetView();
        resetDocument();
        enableControls();
        printWelcomeMessage();
        printOutputHeader();
        clearPendingInput();
        showPrompt(true);
        String scriptName = getScriptName();
        if (scriptName != null) {
            replaceInput(scriptName);
            setScriptName(null);
        }
    }

    @Override
    public void undoInActive() {
        if (getContext2() != null && getContext2().isIntelliShellMode())
            return;
        addNotice(SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH,
                "Connections to replica sets using SSH tunnelling are not fully supported by the MongoDB Shell. Some " +
                        "of the replica set features like \"read preference\" and \"read preference tag sets\" are only " +
                        "available with direct connections.",
                true);
    }

    @Override
    public void redoInActive() {
        // Ignored while the shell restarts; otherwise the editor is locked and the terminated
        // notice shown.
        if (getContext2().isRestarting())
            return;
        notifyProcessFrozenStop();
        notifyProcessTerminated();
    }

    /**
     * Removes the prompt, makes the editor read-only and resets then disconnects the undo manager;
     * clearInActive reconnects and resets it when the shell is ready.
     */
    private void notifyProcessFrozenStop() {
        ConnectionTab tab = getConnectionTab();
        tab.clearPrompt();
        tab.setEditableInternal(false);
        updateRunItems();

        SourceViewer viewer = tab.getViewer();
        viewer.getUndoManager().reset();
        viewer.getUndoManager().disconnect();
    }

    /**
     * Clears notices, shows the wait cursor and locks the editor; clearInActive restores the
     * cursor later.
     */
    @Override
    public void selectAllInActive() {
        clearAllNotices();
        clearTruncationNotice();
        showWaitCursor();
        notifyProcessFrozenStop();
    }

    /**
     * The cursor is restored even when the shell is not ready, but the editor then stays locked.
     * When ready, the prompt is shown and scrolled to only while the visual query builder is
     * hidden, editing and undo are re-enabled, and saved input is put back last.
     */
    @Override
    public void clearInActive() {
        restoreCursor();
        if (!getContext2().isShellReady())
            return;

        clearAllNotices();
        showPrompt(!isVisualQueryVisible());
        updateRunItems();
        ConnectionTab tab = getConnectionTab();
        tab.setEditableInternal(true);
        SourceViewer viewer = tab.getViewer();
        viewer.getUndoManager().connect(viewer);
        viewer.getUndoManager().reset();
        restorePendingInput();
    }

    @Override
    public void setInputFromHistory(HistoryItem item) {
        replaceInput(item.toString());
    }

    @Override
    public void toggleVisualQueryBuilder() {
        if (isBrowsingHistory())
            exitHistoryBrowsing();
        super.toggleVisualQueryBuilder();
    }

    @Override
    protected void onEditorText(String text) {
        if ("restart-shell".equals(text)) {
            clearAllNotices();
            getContext2().restartShell();
        }
    }

    @SuppressWarnings("RedundantCast")
    @Override
    void removeDocumentView(ShortcutTable table) {
        super.removeDocumentView(table);

        // ESC raises the interrupt notice only while a task is running.
        table.forKey(SWT.ESC)
                .withCondition((Predicate<Void>) it -> getContext2().isTaskRunning())
                .then(this::notifyInterruptRequested);
        table.forBinding(INTELLISHELL_SWITCH_TERMINAL_SCRIPT)
                .then(() -> getContext2().hideLoading());
        // Up moves to older history when the caret is in the input and either browsing has already
        // started or the caret is on the first input line.
        table.forKey(SWT.ARROW_UP)
                .withCondition((Predicate<Void>) it -> getConnectionTab().isCaretInInput() && (isBrowsingHistory() || getConnectionTab().isOnInputFirstLine()))
                .then(this::navigateOlderHistory);
        // A second up binding: on the second input line with the caret before the input column,
        // the caret jumps to the input start.
        table.forKey(SWT.ARROW_UP)
                .withCondition((Predicate<Void>) it -> getConnectionTab().isCaretInInput() && getConnectionTab().isOnInputSecondLine() && getConnectionTab().isCaretBeforeInputColumn())
                .then(() -> getConnectionTab().setSelectionAt(getConnectionTab().getInputOffset(), true));
        // Down moves to newer history while browsing or when the caret is on the last line.
        table.forKey(SWT.ARROW_DOWN)
                .withCondition((Predicate<Void>) it -> getConnectionTab().isCaretInInput() && (isBrowsingHistory() || getConnectionTab().isCaretOnLastLine()))
                .then(this::navigateNewerHistory);
        table.forKey(SWT.ARROW_LEFT)
                .withCondition((Predicate<Void>) it -> getConnectionTab().isCaretInInput())
                .thenGet(() -> {
                    if (isBrowsingHistory())
                        exitHistoryBrowsing();
                    return getConnectionTab().getCaretLine() == 0;
                });
        table.forKey(SWT.ARROW_RIGHT)
                .withCondition((Predicate<Void>) it -> getConnectionTab().isCaretInInput())
                .thenGet(() -> {
                    if (isBrowsingHistory())
                        exitHistoryBrowsing();
                    return getConnectionTab().getCaretOffset() == getConnectionTab().getDocumentEnd();
                });
        // Plain keys and MOD1+ENTER in the input both run deactivate.
        table.newBuilder(plainKeyMatcher())
                .withCondition((Predicate<Void>) it -> getConnectionTab().isCaretInInput())
                .then(this::deactivate);
        table.newBuilder((key, modifiers) -> sameModifiers(SWT.MOD1, modifiers) && isEnterKey(key))
                .withCondition((Predicate<Void>) it -> getConnectionTab().isCaretInInput())
                .then(this::deactivate);
    }

    /**
     * Uses the session label as prompt, or "> " when it is null, then opens a fresh live history
     * slot through addHistoryEntry.
     */
    private void showPrompt(boolean moveCaret) {
        String prefix = getContext2().getSessionLabel();
        if (prefix == null)
            prefix = "> ";

        ConnectionTab tab = getConnectionTab();
        tab.writeScript(prefix);
        if (moveCaret)
            tab.scrollToEnd();
        addHistoryEntry();
        updateRunItems();
    }

    /**
     * Marks the following lines as "output", adds a line break and appends the active result's
     * text.
     */
    private void printOutputHeader() {
        ConnectionTab editor = getConnectionTab();
        editor.addLineType("output");
        editor.appendText("\n", false);
        editor.appendOutput(getContext2().getActiveResult().getText());
    }

    private void printWelcomeMessage() {
        String welcomeMessage = getWelcomeText();
        ConnectionTab editor = getConnectionTab();
        editor.addLineType("welcome");
        editor.appendOutput(welcomeMessage);
    }

    /**
     * Each notice is shown by calling addNotice with its key and message, while the clear helpers
     * below call addNotice with the key alone.
     */
    private void notifyLinesTruncated() {
        addNotice(SHELL_LINES_TRUNCATED,
                "Some output lines with more than 64000 characters have been truncated in the text output.");
    }

    private void clearTruncationNotice() {
        addNotice(SHELL_LINES_TRUNCATED);
    }

    private boolean isTruncationNoticeShown() {
        return hasNotice(SHELL_LINES_TRUNCATED);
    }

    private void notifyProcessFrozen() {
        addNotice(SHELL_PROCESS_SEEMS_FROZEN,
                AppInfo.getEditionName() + " hasn't seen output from the MongoDB Shell for a while." +
                        " It might have frozen." +
                        " <a href=\"studio3t-action://restart-shell\">Click here</a> to restart it.");
    }

    private void clearFrozenNotice() {
        addNotice(SHELL_PROCESS_SEEMS_FROZEN);
    }

    private boolean isFrozenNoticeShown() {
        return hasNotice(SHELL_PROCESS_SEEMS_FROZEN);
    }

    private void notifyProcessTerminated() {
        addNotice(SHELL_PROCESS_HAS_TERMINATED,
                "The MongoDB Shell has terminated. <a href=\"studio3t-action://restart-shell\">Click here</a> to restart it.");
    }

    private void clearTerminatedNotice() {
        addNotice(SHELL_PROCESS_HAS_TERMINATED);
    }

    private void notifyInterruptRequested() {
        addNotice(SHELL_INTERRUPT_REQUESTED,
                "<a href=\"studio3t-action://restart-shell\">Click here</a> to restart the shell.");
    }

    private boolean isInterruptNoticeShown() {
        return hasNotice(SHELL_INTERRUPT_REQUESTED);
    }

    private void clearInterruptNotice() {
        addNotice(SHELL_INTERRUPT_REQUESTED);
    }

    private void clearReplicaSetNotice() {
        addNotice(SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH);
    }

    /**
     * Covers the frozen, terminated and interrupt notices; the truncation notice is cleared
     * separately by restorePanels and selectAllInActive.
     */
    private void clearAllNotices() {
        clearFrozenNotice();
        clearTerminatedNotice();
        clearInterruptNotice();
    }


    /**
     * The line about switching tabs shows the first key combination bound to
     * INTELLISHELL_SWITCH_TERMINAL_SCRIPT.
     */
    private String getWelcomeText() {
        return "" +
                "// ============================ INTELLISHELL ================================\n" +
                "// Commands and scripts will be executed on your configured MongoDB Shell.\n" +
                "// \n" +
                "// On top, IntelliShell adds some powerful tools to the regular shell:\n" +
                "//   - TAB opens a convenient code auto completion popup\n" +
                "//   - ENTER runs a command, SHIFT-ENTER inserts a new line\n" +
                "//   - ARROW-UP and ARROW-DOWN walks through the command history\n" +
                "//   - Run Shell Queries via " + AppInfo.getEditionName() + ", for full access to query results\n" +
                "//   - " + INTELLISHELL_SWITCH_TERMINAL_SCRIPT.formatFirstKeyCombination() +
                " switches to the most recent script editor tab and back\n" +
                "// --------------------------------------------------------------------------\n";
    }

    public static String getSubordinateStateKey() {
        return "shellTerminal";
    }

    /**
     * Saves the base state, then adds the input under "content" only when it is not null; the
     * restoring constructor reads that key back.
     */
    @Override
    public AppState captureState() {
        ShellTerminalConfig config = new ShellTerminalConfig();
        saveState(config);
        if (getInputText() != null)
            config.put2("content", getInputText());
        return config;
    }

    /**
     * Delegates to createEditor, so the panel content is the ConnectionTab with its listeners and
     * context menu.
     */
    protected ContentAssistHelper createPanel(Composite parent) {
        return createEditor(parent);
    }
}
