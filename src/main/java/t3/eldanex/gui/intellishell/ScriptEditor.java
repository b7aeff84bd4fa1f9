/*
 * Script editing tab of the IntelliShell: it holds the script text, its file, its names and its
 * modified and persisted flags, and runs the whole script, the statement at the caret or the
 * selection through the context from getContext2. Two Debouncer instances, built with a 350 ms
 * setting, parse the caret statement and the selected text, and stamp each parsed statement with a
 * line of the document; the run methods read those cached parses. Saving goes to the selected job
 * unit in a restartable context, otherwise to disk through saveFile and saveFileAs, and setFile
 * then records the file. Setters call saveOwnState, and captureState and restoreState use the same
 * keys so open can rebuild a tab. Document size and syntax error count are watched to suspend
 * editing features and show notices.
 */
package t3.eldanex.gui.intellishell;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.scriptjob.model.JobUnit;
import t3.eldanex.gui.banner.Messages;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.RecentFiles;
import eldanex.gui.recent.TabKind;
import app.utils.FileFilter;
import app.utils.TextUtils2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor.text.Debouncer;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.UnsavedChangesOption;
import t3.utils.gui.dialogs.UnsavedChangesPrompt;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.schema.CompletionProposalProvider;
import app.utils.parser.tree.SourceElementContext;
import t3.utils.mongo.query.ParsedShellInput;
import t3.utils.mongo.query.ScriptStatement;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.SwtUtils;

public class ScriptEditor extends IntelliShellEditor implements StatefulObject
{

    /**
     * File the script was saved to or opened from; saveFile treats null as never saved and opens
     * the Save As dialog.
     */
    private File scriptFile;
    private String name;
    private String displayName;
    /**
     * Modified flag; isRunnable prompts to save only while it is true, and setting it true also
     * marks the controller dirty.
     */
    private boolean modified;
    /**
     * Indicates whether this script has been saved.
     */
    private boolean persisted;

    /**
     * True while the document is above BIG_DOCUMENT_LIMIT and editing is suspended;
     * checkErrorCount does nothing in this state.
     */
    private boolean degraded;
    /**
     * Error count from the previous checkErrorCount call, kept to notice when the count drops back
     * to 100 or fewer.
     */
    private int errorCount;
    /**
     * Parse of the statement at the caret, read through getStatementAtCursor.
     */
    private final Debouncer statementCache;
    /**
     * Parse of the selected text, read through getSelectionScript.
     */
    private final Debouncer selectionCache;

    /**
     * Assigned in addRunItems; updateRunItems keeps it enabled only while text is selected.
     */
    private ToolItem runSelectionItem;

    /**
     * Compared with the document length from getLength; 1048576 equals 1024 × 1024.
     */
    private static final int BIG_DOCUMENT_LIMIT = 1048576;

    /**
     * Controls whether initialization steps need to be performed on next refresh
     */
    private boolean    initialized = false;

    private static final String EDITOR_KIND = "ScriptEditor";

    /**
     * Tries to rebuild an editor from saved state via StatefulObject, keyed by this class with the
     * parent and controller. Only when that returns null is a new editor built and activated here;
     * a restored editor is returned as is.
     */
    public static ScriptEditor open(Composite parent, IntelliShellController controller)
    {
        KeyValues kvs = new KeyValues("parent", parent, "controller", controller);

        ScriptEditor result = (ScriptEditor) StatefulObject.instantiateByKey(ScriptEditor.class, kvs);

        if (result == null)
        {
            result = new ScriptEditor(parent, controller);
            result.activate();
        }

        return result;
    }

    public ScriptEditor(Composite parent, IntelliShellController controller)
    {
        // The controller's multi-script-disabled flag goes to the base editor here and is read
        // again on every parse in both debouncers below.
        super(parent, controller, controller.isMultiScriptDisabled(), SWT.NONE);

        // Statement debouncer: its text comes from getStatementText, and each parsed statement
        // gets the start line of the caret's statement in the full document.
        statementCache = new Debouncer(this::getStatementText,
            s -> {
                ParsedShellInput pi = ParsedShellInput.parse(s, controller.isMultiScriptDisabled());
                pi.getStatements().forEach(q -> q.setLine(findStatementLine(q)));
                return pi;
            },
            350L);
        // Each debouncer is disposed together with the editor control it reads from.
        getEditor().addDisposeListener(e -> statementCache.dispose());

        // Selection debouncer: lines come from the selection's document offset plus each
        // statement's offset inside the selected text.
        selectionCache = new Debouncer(this::getSelectionText,
            s -> {
                ParsedShellInput pi = ParsedShellInput.parse(s, controller.isMultiScriptDisabled());
                pi.getStatements().forEach(q -> q.setLine(findLineOfStatementInSelection(q)));
                return pi;
            },
            350L);
        getEditor().addDisposeListener(e -> selectionCache.dispose());

        // Selection changes re-evaluate the run items, since Run selection depends on a non-empty
        // selection.
        getEditor().getViewer().addSelectionChangedListener(e -> {
            if (e.getSelection() instanceof TextSelection) {
                updateRunItems();
            }
        });

        // Every change notification re-checks the syntax error count of the current parse.
        getChangeNotifier().addUpdateListener(this::checkErrorCount);

        updateRunItems();

        enableControls();
    }

    /**
     * Returns the line number of the start node of the statement containing the caret in the original document
     * @return Line number of the start node of the statement being edited. -1 if the statemement can not be found.
     */
    private int findStatementLine(ScriptStatement q)
    {
        // Any exception, including a failed cast of the notifier value, is logged and gives -1.
        try
        {
            StyledText st = getEditor().getViewer().getTextWidget();
            // The widget's 0-based caret line plus one, to compare with the start and stop lines
            // of the parsed statements.
            int line1 = st.getLineAtOffset(st.getCaretOffset()) + 1;
            for (ScriptStatement ql : ((ParsedShellInput) getChangeNotifier().getValue()).getStatements())
            {
                SourceElementContext ctx = ql.getStatement();
                if (ctx.getStart().getLine() <= line1 && ctx.getStop().getLine() >= line1)
                {
                    return ctx.getStart().getLine();
                }
            }
        }
        catch (Exception x)
        {
            Logger.error(x.getMessage());
        }
        return -1;
    }

    /**
     * The line number of the start node of the statement in the original document before to the selection
     * @return The line in the original document where the statement begins. -1 if the statement could not be found.
     */
    private int findLineOfStatementInSelection(ScriptStatement q)
    {
        try {
            ISelection selection = getEditor().getViewer().getSelectionProvider().getSelection();
            StyledText st = getEditor().getViewer().getTextWidget();
            // Selection offset plus the statement's offset inside the selection gives its document
            // offset, turned into a 1-based line. A selection at offset 100 with a statement 20
            // characters in maps offset 120. A selection that is not a TextSelection throws and
            // yields -1.
            return st.getLineAtOffset(((TextSelection) selection).getOffset() + q.getStartOffset()) + 1;
        } catch (Exception x) {
            Logger.error(x.getMessage());
        }
        return -1;

    }

    /**
     * Rebuilds an editor from a captured state map; the key values must carry the parent composite
     * and controller under the keys that open uses.
     */
    public ScriptEditor(StateMap state, KeyValues kvs)
    {
        this((Composite) kvs.get("parent"), (IntelliShellController) kvs.get("controller"));
        restoreState(state);
    }

    /**
     * Reads the keys written by captureState. caretOffset, persisted and modified are unboxed, so
     * a map lacking them throws; name, displayName and file may be absent.
     */
    protected void restoreState(StateMap state)
    {
        loadState(state);
        getEditor().setText((String) state.get("content"));
        getEditor().getViewer().getTextWidget().setCaretOffset((Integer) state.get("caretOffset"));
        name = (String) state.get("name");
        displayName = (String) state.get("displayName");
        // persisted is restored before setFile because setFile reads it to decide whether to hand
        // the path to the controller.
        setPersisted((Boolean) state.get("persisted"));
        String fileName = (String) state.get("file");
        if (fileName != null) {
            setFile(new File(fileName));
        }

        // modified is restored last because setFile clears it.
        setModified((Boolean) state.get("modified"));
    }

    @Override
    void updateRunItems()
    {
        // The base class sets the run items first, so the next step can only narrow the selection
        // item's enablement.
        super.updateRunItems();
        /* Run selection works only if something is selected*/
        runSelectionItem.setEnabled(runSelectionItem.isEnabled() && hasSelection());
    }

    public String getName()
    {
        return name;
    }

    public void setName(String val)
    {
        this.name = val;
        saveOwnState();
    }

    public void setDisplayName(String val)
    {
        this.displayName = val;
        saveOwnState();
    }

    public File getFile()
    {
        return scriptFile;
    }

    public void setFile(File val)
    {
        scriptFile = val;
        // Assigning a file clears the modified flag directly and calls resetHistory on the
        // context.
        modified = false;
        getContext2().resetHistory();
        // Only a non-null file that exists on disk is added to the recent files for the
        // IntelliShell tab kind.
        if (val != null && scriptFile.exists())
            createSettingsStore().addRecentFile(val.getAbsolutePath());

        // For a persisted script, the controller is reset and given the absolute path
        // synchronously on the UI thread. saveFileAs sets persisted before calling here, so this
        // branch runs after every successful save.
        if (val != null && persisted)
            getDisplay().syncExec(() -> {
                getContext2().getView().getController().reset();
                getContext2().getView().getController().applyText(val.getAbsolutePath());
            });
        saveOwnState();
    }

    /**
     * A new RecentFiles store is created on each call, keyed by the IntelliShell tab kind.
     */
    private RecentFiles createSettingsStore() {
        return new RecentFiles(TabKind.INTELLISHELL.getStoreKey());
    }

    public String getText2()
    {
        return getContent();
    }

    /**
     * Replacing the text resets undo, and for non-empty text calls selectRange with the text
     * length for both arguments; null or empty text skips that step.
     */
    public void setText2(String val)
    {
        ContentAssistHelper editor = getEditor();
        editor.getDocument().set(val);
        editor.resetUndo();
        if (val != null && val.length() > 0)
            editor.selectRange(val.length(), val.length());
        saveOwnState();
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean val)
    {
        boolean prev = modified;
        modified = val;
        getContext2().resetHistory();
        // Setting true marks the controller dirty, and the view saves its state only on a
        // false-to-true change. Both values reset the context history and save this editor's
        // state.
        if (val) {
            getContext2().getView().getController().markDirty();
            if (!prev) {
                getContext2().getView().saveOwnState();
            }
        }
        saveOwnState();
    }

    public boolean isPersisted()
    {
        return persisted;
    }

    public void setPersisted(boolean val)
    {
        persisted = val;
        saveOwnState();
    }

    public void focusEditor2()
    {
        getEditor().getViewer().getTextWidget().setFocus();
    }

    @Override
    public boolean canRun()
    {
        // When the editor may run, the controller is marked closed before returning true; a false
        // result leaves the controller untouched.
        boolean result = isRunnable();
        if (result)
        {
            getContext2().getView().getController().markClosed();
        }
        return result;
    }

    @Override
    public boolean isRunnable()
    {
        // A modified controller takes precedence: the view's close confirmation decides, and this
        // editor's own flag is not consulted.
        if (getContext2().getView().getController().isModified())
        {
        	return getContext2().getView().confirmClose();
        }

        if (!isModified())
        {
            return true;
        }

        Shell shell = getShell();
        UnsavedChangesOption option;

        // With non-empty controller text only a file save is offered. Otherwise the user may save
        // as a query or as a file, and each save returns its own success.
        if (getContext2().getView().getController().hasNonEmptyText())
        {
            option = UnsavedChangesPrompt.promptForFile(shell, name);
            if (option == UnsavedChangesOption.SAVE_AS_FILE)
                return saveFile();
        }
        else
        {
            option = UnsavedChangesPrompt.promptForQuery(shell, "script");
            if (option == UnsavedChangesOption.SAVE_AS_QUERY)
                return saveScript();
            else if (option == UnsavedChangesOption.SAVE_AS_FILE)
                return saveFile();
        }

        // Reached when no save was chosen; only DO_NOT_SAVE lets the caller proceed, and every
        // other answer returns false.
        return option == UnsavedChangesOption.DO_NOT_SAVE;
    }

    @Override
    protected void refresh()
    {
        // State is saved only while the widget is alive, since resize handling in
        // SplitResizeListener calls refresh.
        if (!isDisposed())
        {
            saveOwnState();
        }
    }

    @Override
    protected String getContent()
    {
        return getEditor().getDocument().get();
    }

    @Override
    protected IRegion getFullRegion()
    {
        // Region from offset 0 over the whole document; an empty document gives a zero-length
        // region.
        ContentAssistHelper editor = getEditor();
        return new Region(0, editor.getDocument().getLength());
    }

    @Override
    protected ContentAssistHelper createEditor(Composite parent)
    {
        // The editor uses the MEGASHELL language and calls updateRunItems back, and its context
        // menu gets a ScriptMenuListener bound to this editor.
        ContentAssistHelper editor = new ContentAssistHelper(parent, SWT.NONE, LogLanguage.MEGASHELL, 262, null, this::updateRunItems);
        Menu contextMenu = editor.getContextMenu();
        contextMenu.addMenuListener(new ScriptMenuListener(this, contextMenu));
        return editor;
    }

    @Override
    protected CompletionProposalProvider getProposalProvider()
    {
        return getContext2().getSecondaryResult();
    }

    @Override
    protected boolean saveFile()
    {
        String content = getText2();

        // In a restartable context with a selected job unit, the text goes into that unit's script
        // and no file is written.
        if(getContext2().isRestartable())
        {
            JobUnit query = getContext2().getSelectedQuery();
            if (null != query)
            {
                query.setScript(content);
                setPersisted(true);
                setModified(false);
                return true;
            }
        }
        // A script with no file, or one not marked persisted, goes through the Save As dialog
        // instead.
        if(scriptFile == null || !persisted) // never persisted?
            return saveFileAs();

        // After a successful write, setFile clears the modified flag and, since persisted is now
        // true, passes the path to the controller. A failed write returns false and leaves the
        // flags unchanged.
        if (writeFile(scriptFile, content))
        {
            setPersisted(true);
            setFile(scriptFile);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected String getDefaultFileName()
    {
        return "Save file";
    }

    @Override
    protected boolean saveFileAs()
    {
        String defaultPath = null;
        // The dialog opens in the current file's folder when there is one; otherwise the filter
        // path is null.
        if (scriptFile != null) {
            File parent = scriptFile.getParentFile();
            if (parent != null)
                defaultPath = parent.getAbsolutePath();
        }
        String fileName = new FileSaveDialog(getShell(), getDefaultFileName())
                .setFilters(FileFilter.JAVASCRIPT_FILES, FileFilter.ALL_FILES)
                .setFileName("untitled")
                .setFilterPath(defaultPath)
                .saveFile();

        // A cancelled dialog yields null and nothing is written.
        if (fileName == null)
            return false;

        String content = getText2();
        File targetFile = new File(fileName);

        if (writeFile(targetFile, content))
        {
            // persisted is set directly, without a separate state save, so that setFile sees it;
            // setFile then saves the state itself.
            persisted = true;
            setFile(targetFile);
            return true;
        }

        return false;
    }

    @Override
    void openFile(String scriptPath)
    {
        // In single-script mode, canRun must pass first, and it may prompt to save; if it fails,
        // nothing is opened.
        if (getContext2().isMultiScriptDisabled() && !canRun()) {
            return;
        }
        // Only a NullPointerException from opening becomes an error dialog; other exceptions reach
        // the caller.
        try {
            File f = new File(scriptPath);
            getContext2().openScriptFile(f);
        } catch (NullPointerException x) {
            getContext2().getView().showErrorDialog(
                    "Error Opening File", "Could not open file '" + scriptPath + "'", x);
        }
    }

    @Override
    protected String openFile()
    {
        return "Save Script As ...";
    }

    protected ParsedShellInput getStatementAtCursor() {
        return (ParsedShellInput) statementCache.getValue();
    }

    protected String getStatementText()
    {
        // Source text for the statement debouncer: the substring of the full text between the
        // caret statement's start and end offsets. It is an empty string when
        // findStatementAtCursor(false) finds no statement.
        ScriptStatement q = findStatementAtCursor(false);

        if (q == null) {
            return "";
        } else {
            String content = getContent();
            return content.substring(q.getStartOffset(), q.getEndOffset());
        }
    }

    protected ParsedShellInput getSelectionScript()
    {
        return (ParsedShellInput) selectionCache.getValue();
    }

    protected String getSelectionText() {
        return getEditor().getViewer().getTextWidget().getSelectionText();
    }

    protected boolean hasSelection() {
        // Any selected character counts, so a whitespace-only selection also enables Run
        // selection.
        return !getSelectionText().isEmpty();
    }

    final void runScript()
    {
        // Parse errors are shown in the results, and nothing runs.
        ParsedShellInput pi = getCurrentQuery();
        List pex = pi.getErrors();
        if (!pex.isEmpty()) {
            getContext2().displayResults(pex);
            return;
        }
        // Blank command text shows a notice. Single-script mode dispatches the parse directly,
        // otherwise the context runs the script under this editor's name.
        if (StringUtils.isBlank(pi.getCommandText())) {
            MessageDialogs.showInformation(
                    getShell(),
                    "Script contains no executable commands",
                    "The script you are attempting to run contains no executable commands.");
        } else if (getContext2().isMultiScriptDisabled()) {
            getContext2().dispatchCommand(pi, true);
        } else {
            getContext2().runEscapedScript(name);
        }
        // The output is revealed after every branch past the error check, including the
        // blank-script notice.
        getContext2().getView().revealOutput();
    }

    final void runStatementAtCursor() {
        // Reads the statement debouncer's value; unlike runScript, it does not reveal the output
        // afterwards.
        ParsedShellInput pi = getStatementAtCursor();
        List pex = pi.getErrors();
        if (!pex.isEmpty()) {
            getContext2().displayResults(pex);
        } else if (StringUtils.isBlank(pi.getCommandText())) {
            MessageDialogs.showInformation(
                    getShell(),
                    "No executable commands at cursor",
                    "There are no executable commands at the current cursor position.");
        } else {
            getContext2().dispatchCommand(pi, true);
        }
    }

    final void runSelection() {
        ParsedShellInput pi = getSelectionScript();
        List pex = pi.getErrors();
        if (!pex.isEmpty()) {
            getContext2().displayResults(pex);
        } else if (StringUtils.isEmpty(pi.getCommandText())) {
            runScript();
        } else if (StringUtils.isBlank(pi.getCommandText())) {
            MessageDialogs.showInformation(
                    getShell(),
                    "Selection contains no executable commands",
                    "The selection you are attempting to run contains no executable commands.");
        } else {
            getContext2().dispatchCommand(pi, true);
        }
    }

    private void checkDocumentSize()
    {
        int size = getEditor().getDocument().getLength();

        // The state flips only when the size crosses the limit: editing is suspended above 1048576
        // and resumed at or below it. Repeated calls on the same side do nothing.
        if (degraded)
        {
            if (size <= BIG_DOCUMENT_LIMIT)
            {
                resumeEditing();
                hideNotice(Messages.SCRIPT_EDITOR_DEGRADES_ON_BIG_DOCUMENT);
                degraded = false;
            }
        }
        else
        {
            if (size > BIG_DOCUMENT_LIMIT)
            {
                suspendEditing();
                String limit = TextUtils2.formatBytes(BIG_DOCUMENT_LIMIT);
                showNotice(Messages.SCRIPT_EDITOR_DEGRADES_ON_BIG_DOCUMENT, "The size of the script exceeds the limit of " + limit +
                    ". Some editor features such as auto-completion and syntax highlighting are not available.");
                degraded = true;
            }
        }
    }

    private void checkErrorCount()
    {
        // In degraded mode neither the notice nor the stored count is updated.
        if (!degraded)
        {
            ParsedShellInput cb = getCurrentOrCachedQuery();
            int psz = cb.getErrors().size();
            // The notice is hidden when the count drops from above 100 to 100 or fewer, and shown
            // on each call while above. For example, 130 then 90 hides it, and 90 then 130 shows
            // it.
            if (errorCount > 100 && psz <= 100)
            {
                hideNotice(Messages.SCRIPT_EDITOR_SYNTAX_ERRORS_ABOVE_LIMIT);
            }

            if (psz > 100)
            {
                showNotice(Messages.SCRIPT_EDITOR_SYNTAX_ERRORS_ABOVE_LIMIT, "The number of errors in the script (" + psz +
                    ") exceeds the limit of 100. Some errors won't be shown, until others are resolved.");
            }

            errorCount = psz;
        }
    }

    @Override
    protected void onRunUnsupported()
    {
        // Restartable contexts mirror the text into the selected job unit. The editor is then
        // marked modified, and the size check and run-item refresh go to SwtUtils.runIfNotPending
        // keyed on this editor.
        if(getContext2().isRestartable() && null != getContext2().getSelectedQuery())
            getContext2().getSelectedQuery().setScript(getEditor().getText());
        setModified(true);
        SwtUtils.runIfNotPending(this, (Runnable) () -> {
            checkDocumentSize();
            updateRunItems();
        });
    }

    @Override
    protected void addToolBarItems(ToolBar toolBar)
    {
        // Format, Indent and Unindent push items, each with a shortcut tooltip and its own
        // selection listener.
        ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setImage(IconRegistry2.getIcon(GuiIcon.TextFormat));

        ShortcutBinder.setToolTipShortcutDefault(toolItem, "Format Code", ShortcutAction2.CODE_EDITORS_FORMAT_SCRIPT);
        toolItem.addSelectionListener(new FormatCodeListener(this));

        toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setImage(IconRegistry2.getIcon(GuiIcon.TextIndent));

        ShortcutBinder.setToolTipShortcutDefault(toolItem, "Indent Code", ShortcutAction2.CODE_EDITORS_INDENT_CODE);
        toolItem.addSelectionListener(new DelegatingSelectionAdapter(this));

        toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setImage(IconRegistry2.getIcon(GuiIcon.TextIndentRemove));
        ShortcutBinder.setToolTipShortcutDefault(toolItem, "Unindent Code", ShortcutAction2.CODE_EDITORS_DEDENT_CODE);
        toolItem.addSelectionListener(new UnindentListener(this));
    }

	public void disableMenuItems() {
		// Only in a restartable context, each menu or tool item in toolItems is disabled. Tool
		// items also lose every selection listener, so enabling them again alone does not restore
		// their actions.
		if(getContext2().isRestartable())
    	{
	        for(Object o: toolItems) {
	        	if(o instanceof MenuItem)
	        		((MenuItem)o).setEnabled(false);
	        	if(o instanceof ToolItem)
	        	{
	        		ToolItem ti = (ToolItem)o;

	        		ti.setEnabled(false);

	        		for(Listener l: ti.getListeners(SWT.Selection))
	        			ti.removeListener(SWT.Selection, l);
	        	}
	        }
    	}
	}
	
    @Override
    protected void configureSaveItem(ToolItem toolItem)
    {
        ShortcutBinder.setToolTipShortcutDefault(toolItem, "Save the current script",
                ShortcutAction2.MAIN_MENU_FILE_SAVE_FILE);
    }

    @Override
    protected void configureSaveMenuItems(MenuItem saveMenuItem, MenuItem saveAsMenuItem)
    {
        saveMenuItem.setText("Save script");
        saveAsMenuItem.setText("Save script as...");
    }

    @Override
    protected void configureOpenItem(ToolItem openToolItem)
    {
        ShortcutBinder.setToolTipShortcutDefault(openToolItem, "Open a script",
                ShortcutAction2.MAIN_MENU_FILE_OPEN_FILE);
    }

    @Override
    protected void configureRunItem(ToolItem toolItem)
    {
        ShortcutBinder.setToolTipShortcutDefault(toolItem, "Run entire script",
                ShortcutAction2.INTELLISHELL_RUN_SCRIPT);

        toolItem.addSelectionListener(new ShellActionListener(this));
    }

    @Override
    protected List addRunItems(ToolBar toolbar)
    {
        List result = new ArrayList();

        ToolItem toolItem = new ToolItem(toolbar, SWT.PUSH);
        GuiIcon icon;
        // Restartable contexts use the raw-shell icon variants for both run items.
        if(getContext2().isRestartable())
            icon = GuiIcon.RunAtCursorRawShell;
        else
            icon = GuiIcon.RunAtCursor;

        toolItem.setImage(IconRegistry2.getIcon(icon));
        ShortcutBinder.setToolTipShortcutDefault(toolItem, "Run statement at cursor",
                ShortcutAction2.INTELLISHELL_RUN_STATEMENT_AT_CURSOR);
        toolItem.addSelectionListener(new RunAtCursorListener(this));
        result.add(toolItem);

        // Each run item is registered with the toolbar button tracker under its own identifier.
        toolbarButtonTracker.track(toolItem, "IS_TOOLBAR_BUTTON_RUN_STATEMENT_AT_CURSOR");

        // Kept in runSelectionItem so that updateRunItems can gate it on the selection.
        toolItem = runSelectionItem = new ToolItem(toolbar, SWT.PUSH);
        if(getContext2().isRestartable())
            icon = GuiIcon.RunSelectionRawShell;
        else
            icon = GuiIcon.RunSelection;
        toolItem.setImage(IconRegistry2.getIcon(icon));
        ShortcutBinder.setToolTipShortcutDefault(toolItem, "Run selection",
                ShortcutAction2.INTELLISHELL_RUN_SELECTION);
        toolItem.addSelectionListener(new RunSelectionListener(this));
        result.add(toolItem);

        toolbarButtonTracker.track(toolItem, "IS_TOOLBAR_BUTTON_RUN_SELECTION");

        return result;
    }

    void refreshDisplay()
    {
        syncFormatting();
    }

    @Override
    void restorePanels()
    {
        super.restorePanels();

        // The first restore runs refreshEditor and sets initialized; later restores call
        // setContentAssist, always with true, because initialized is then set.
        if (!initialized)
        {
            refreshEditor();
            initialized = true;
        }
        else
        {
            setContentAssist(initialized);
        }

        updateRunItems();
        cancelAutoComplete();
        syncFormatting();
    }

    void onScriptChanged()
    {
        updateRunItems();

        syncFormatting();
        getContext2().hideRunningDialog();
    }

    void onCursorMoved()
    {
        updateRunItems();
    }

    void onEditorFocus()
    {
        updateRunItems();
    }

    @Override
    void removeDocumentView(ShortcutTable binder)
    {
        super.removeDocumentView(binder);

        // Close-script and switch-terminal bindings apply only when multiple scripts are allowed,
        // and show-output only in single-script mode.
        binder.forBinding(ShortcutAction2.INTELLISHELL_CLOSE_SCRIPT)
            .withCondition((Predicate<Void>) v -> !getContext2().isMultiScriptDisabled())
            .runOnMatch(() -> {
                // checkDatabase is called with the script name only after canRun passes.
                if (canRun())
                {
                    getContext2().checkDatabase(name, false);
                }
            });

        binder.forBinding(ShortcutAction2.INTELLISHELL_SWITCH_TERMINAL_SCRIPT)
            .withCondition((Predicate<Void>) v -> !getContext2().isMultiScriptDisabled())
            .runOnMatch(() -> getContext2().refreshToolbar());

        binder.forBinding(ShortcutAction2.INTELLISHELL_SHOW_SHELL_OUTPUT_TAB)
            .withCondition((Predicate<Void>) v -> getContext2().isMultiScriptDisabled())
            .runOnMatch(() -> getContext2().refreshToolbar());

        binder.forBinding(ShortcutAction2.INTELLISHELL_RUN_SCRIPT)
            .runOnMatch(this::runScript);

        binder.forBinding(ShortcutAction2.INTELLISHELL_RUN_STATEMENT_AT_CURSOR)
            .runOnMatch(this::runStatementAtCursor);

        // This binding does nothing without a selection. The run-selection-or-script binding below
        // calls runSelection directly, which runs the whole script when the selection's command
        // text is empty.
        binder.forBinding(ShortcutAction2.INTELLISHELL_RUN_SELECTION)
                .runOnMatch(() -> {
                    if(hasSelection())
                        runSelection();
                });

        // Runs the selection when there is one, otherwise the statement at the caret.
        Runnable runEntireScriptOrRunSelection = () -> {
            if (hasSelection())
                runSelection();
            else
                runStatementAtCursor();
        };

        binder.forBinding(ShortcutAction2.INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR)
                .runOnMatch(runEntireScriptOrRunSelection);

        binder.forBinding(ShortcutAction2.INTELLISHELL_RUN_SELECTION_OR_SCRIPT)
                .runOnMatch(this::runSelection);
    }

    @Override
    protected void setContentFrom(HistoryItem item)
    {
        // Sets the document directly, so unlike setText2 it neither resets undo nor saves state
        // here.
        getEditor().getDocument().set(item.toString());
    }

    public static String getSubordinateStateKey()
    {
        return "scriptEditor";
    }

    @Override
    public AppState captureState()
    {
        // Base-class state goes in first, then the keys read back by restoreState. content, name,
        // displayName and file are written only when non-null, while caretOffset, modified and
        // persisted are always written.
        StateMap state = new StateMap();

        saveState(state);

        if (getContent() != null)
        {
            state.put2("content", getContent());
        }

        state.put2("caretOffset", getEditor().getViewer().getTextWidget().getCaretOffset());

        if (name != null)
        {
            state.put2("name", name);
        }

        if (displayName != null)
        {
            state.put2("displayName", displayName);
        }

        if (scriptFile != null)
        {
            state.put2("file", scriptFile.getAbsolutePath());
        }

        state.put2("modified", modified);
        state.put2("persisted", persisted);

        return state;
    }
}
