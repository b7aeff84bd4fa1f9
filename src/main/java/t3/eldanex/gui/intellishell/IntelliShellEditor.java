package t3.eldanex.gui.intellishell;

import app.eldanex.gui.MenuUtil;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ContentAssistantFacade;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.recent.HistoryItem;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.schema.CompletionProposalProvider;
import app.utils.state.AppState;
import t3.eldanex.gui.aihelper2.AiHelpComposite;
import t3.eldanex.gui.banner.Messages;
import t3.eldanex.mongodb.completion.SessionCompletionProcessor;
import t3.utils.editor.text.Debouncer;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.history.ActionLocation;
import t3.utils.mongo.query.ParsedShellInput;
import t3.utils.mongo.query.ScriptStatement;
import t3.utils.settings.EditorTextSettings;
import t3.utils.widgets.SwtUtils;

/**
 * Base of the two IntelliShell editors, the script editor and the shell prompt. It holds the code
 * editor with its toolbar (save, open, run, query assist, visual query builder, AI helper), the
 * parse of the editor text, the content assist and the notices shown above the text.
 */
public abstract class IntelliShellEditor extends Composite {

    /**
     * Widget data key under which each toolbar item carries its component id. Code reading the id
     * must use the same key.
     */
    private static final String COMPONENT_ID_KEY = "@@_3T_COMPONENT_ID_@@";

    final IntelliShellController controller;
    private final boolean singleScript;

    ToolBar toolBar;
    ToolItem saveItem;
    ToolItem queryAssistItem;
    private ToolItem runItem;
    private ToolItem visualQueryItem;
    private ToolItem aiHelperItem;
    /**
     * Every tracked toolbar item, filled by ToolbarButtonTracker. enableControls turns them all
     * on.
     */
    final List toolItems = new ArrayList();
    /**
     * The run button plus any extra items from addRunItems. All of them follow isRunEnabled.
     */
    private final List runItems = new ArrayList();
    final ToolbarButtonTracker toolbarButtonTracker = new ToolbarButtonTracker();

    SashForm splitter;
    final KeyValueStore settingsStore;
    AiHelpComposite aiHelper;
    private VisualQueryBuilderPanel queryBuilder;

    private final ContentAssistHelper editor;
    SourceViewer sourceEditor;

    final Debouncer changeDebouncer;

    boolean visualQueryVisible;
    boolean keysSuppressed;
    /**
     * Query assist, automatic proposals and expanded all start on; loadState may change the first
     * two.
     */
    private boolean queryAssist = true;
    private boolean autoProposals = true;
    private boolean expanded = true;
    private String scriptName;
    private final Set<Messages> shownNotices = new HashSet<>();

    IntelliShellEditor(Composite parent, IntelliShellController controller, boolean singleScript, int style) {
        super(parent, style);
        this.controller = controller;
        this.singleScript = singleScript;
        // Single-script editors add "Single" to the store name, so their splitter settings stay
        // apart from the others.
        this.settingsStore = PreferenceManager.getInstance().subStore("IntelliShellEditorSplitter" + (singleScript ? "Single" : ""));

        // No margins and 2 pixels between rows, so the toolbar and the splitter fill the
        // composite.
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 2;
        setLayout(layout);

        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // This runs the abstract configure and addRunItems hooks from the constructor. At that
        // point subclass fields are not yet initialized and editor is still null.
        createToolBarItems(toolBar);

        splitter = new SashForm(this, SWT.HORIZONTAL);
        splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // createEditor is also called during construction, before subclass field initializers run.
        editor = createEditor(splitter);
        sourceEditor = editor.getViewer();

        // The parser reads controller.isMultiScriptDisabled() on every parse, so a change of that
        // setting affects the next parse, not one already cached.
        changeDebouncer = new Debouncer(this::getContent,
                text -> ParsedShellInput.parse(text, controller.isMultiScriptDisabled()), 500L);
        editor.getDocument().addDocumentListener(new CollectionState(this));
        editor.getViewer().getTextWidget().addFocusListener(new NodeKind(this));
        // Any focus on the text widget also calls onActivate, in addition to the focus listener
        // added just before.
        editor.getViewer().getTextWidget().addListener(SWT.FocusIn, e -> onActivate());
        // Notice links go to onEditorText, which does nothing unless a subclass overrides it.
        setContentListener(this::onEditorText);

        ShortcutTable shortcuts = new ShortcutTable();
        // Subclasses add bindings to the table here, before the verify key listeners are attached.
        // An empty table attaches no shortcuts.
        removeDocumentView(shortcuts);
        ShortcutListeners.attachVerifyKeyListeners(editor.getViewer().getTextWidget(), shortcuts);

        splitter.addControlListener(new SplitResizeListener(this));
        // The debouncer lives as long as the composite and is disposed together with it.
        addDisposeListener(e -> changeDebouncer.dispose());
    }

    // ---------------------------------------------------------------------------------------------
    // what the two editors supply

    protected abstract ContentAssistHelper createEditor(Composite parent);

    /**
     * May return null. setContentAssist and flushAutoComplete then go without a provider.
     */
    protected abstract CompletionProposalProvider getProposalProvider();

    protected abstract boolean saveFile();

    protected abstract boolean saveFileAs();

    protected abstract String getDefaultFileName();

    /**
     * The title of the save dialog for the prompt or script.
     */
    protected abstract String openFile();

    protected abstract void addToolBarItems(ToolBar toolBar);

    protected abstract void configureSaveItem(ToolItem item);

    protected abstract void configureSaveMenuItems(MenuItem saveItem, MenuItem saveAsItem);

    protected abstract void configureOpenItem(ToolItem item);

    protected abstract void configureRunItem(ToolItem item);

    protected abstract List addRunItems(ToolBar toolBar);

    /**
     * Whether the editor may be closed or replaced; asks about unsaved changes.
     */
    public boolean isRunnable() {
        return true;
    }

    /**
     * Like isRunnable, for closing the editor.
     */
    public boolean canRun() {
        return isRunnable();
    }

    /**
     * Called after each change of the text.
     */
    protected void onRunUnsupported() {
        SwtUtils.runIfNotPending(this, this::updateRunItems);
    }

    protected void refresh() {
    }

    protected void onActivate() {
    }

    protected void onBeforeSave() {
    }

    protected void onEditorText(String action) {
    }

    void onTitleChanged(String title) {
    }

    void openFile(String path) {
        controller.openPath(path, false);
    }

    // ---------------------------------------------------------------------------------------------
    // toolbar

    private void createToolBarItems(ToolBar bar) {
        ToolItem newItem = new ToolItem(bar, SWT.PUSH);
        newItem.setImage(IconRegistry2.getIcon(GuiIcon.NewQueryIcon));
        newItem.setToolTipText("New script");
        newItem.addSelectionListener(new CompletionWorker(this));
        // These ids are stored on the items. Keep each one unique and unchanged.
        toolbarButtonTracker.track(newItem, "IS_TOOLBAR_BUTTON_NEW_SCRIPT");

        ToolItem openItem = new ToolItem(bar, SWT.PUSH);
        openItem.setImage(IconRegistry2.getIcon(GuiIcon.OpenFile));
        // This listener is added before configureOpenItem, so on each click the file dialog
        // listener runs first.
        openItem.addListener(SWT.Selection, e -> openScriptFile());
        configureOpenItem(openItem);
        toolbarButtonTracker.track(openItem, "IS_TOOLBAR_BUTTON_OPEN");

        // Created as a popup of the shell. Both the save item's selection listener and the menu
        // listener receive it.
        Menu saveMenu = new Menu(getShell(), SWT.POP_UP);
        saveItem = new ToolItem(bar, SWT.DROP_DOWN);
        saveItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
        saveItem.addSelectionListener(new ComboFocusListener(this, saveMenu));
        configureSaveItem(saveItem);
        saveMenu.addMenuListener(new EditorContextMenu(this, saveMenu, true));
        toolbarButtonTracker.track(saveItem, "IS_TOOLBAR_BUTTON_SAVE");

        new ToolItem(bar, SWT.SEPARATOR);

        runItem = new ToolItem(bar, SWT.PUSH);
        runItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
        configureRunItem(runItem);
        // The main run item joins runItems, so it is enabled and disabled together with the extra
        // ones.
        runItems.add(runItem);
        toolbarButtonTracker.track(runItem, "IS_TOOLBAR_BUTTON_RUN");

        List extra = addRunItems(bar);
        // addRunItems may return null when a subclass has no extra run items.
        if (extra != null) {
            runItems.addAll(extra);
        }

        new ToolItem(bar, SWT.SEPARATOR);
        // Subclass items go between the run group and the assist toggles.
        addToolBarItems(bar);

        queryAssistItem = new ToolItem(bar, SWT.CHECK);
        queryAssistItem.setImage(IconRegistry2.getIcon(GuiIcon.Query));
        queryAssistItem.setToolTipText("Query Assist: show the results of find and aggregate queries in the result view");
        // Starts checked, because queryAssist is true until loadState or setQueryAssist changes
        // it.
        queryAssistItem.setSelection(queryAssist);
        queryAssistItem.addSelectionListener(new ToggleSelectionListener(this));
        toolbarButtonTracker.track(queryAssistItem, "IS_TOOLBAR_BUTTON_QUERY_ASSIST");

        visualQueryItem = VisualQueryBuilderPanel.createToolItem(bar, this);
        toolbarButtonTracker.track(visualQueryItem, "IS_TOOLBAR_BUTTON_VISUAL_QUERY_BUILDER");

        aiHelperItem = new ToolItem(bar, SWT.CHECK);
        aiHelperItem.setImage(IconRegistry2.getIcon(GuiIcon.AiHelper));
        aiHelperItem.setToolTipText("AI Helper");
        aiHelperItem.addSelectionListener(new ToolbarSelectionAdapter(this));
        toolbarButtonTracker.track(aiHelperItem, "IS_TOOLBAR_BUTTON_AI_HELPER");

        // The tab's editor/result orientation switch
        new ToolItem(bar, SWT.SEPARATOR);
        // The controller's view must already exist, since this is reached from the constructor.
        controller.getView().createChangeViewItem(bar);
    }

    public ToolBar getToolbar() {
        return toolBar;
    }

    /**
     * Appends the save entries to a menu that already holds other items.
     */
    void buildSaveLoadMenu(Menu menu) {
        MenuUtil.addSeparatorIfNeeded(menu);
        addSaveScriptAsMenu(menu);
        addSaveFileMenu(menu);
        addSaveFileAsMenu(menu);
    }

    void addSaveScriptAsMenu(Menu menu) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText("Save as query...");
        item.addListener(SWT.Selection, e -> saveScript());
    }

    void addSaveFileMenu(Menu menu) {
        MenuItem saveFileItem = new MenuItem(menu, SWT.PUSH);
        saveFileItem.setText("Save");
        saveFileItem.addListener(SWT.Selection, e -> {
            // onBeforeSave runs before each save. The result of saveFile is ignored here.
            onBeforeSave();
            saveFile();
        });
        // configureSaveMenuItems takes both items, so a throwaway item fills the other slot and is
        // disposed right after.
        MenuItem hidden = new MenuItem(menu, SWT.PUSH);
        configureSaveMenuItems(saveFileItem, hidden);
        hidden.dispose();
    }

    void addSaveFileAsMenu(Menu menu) {
        MenuItem saveAsItem = new MenuItem(menu, SWT.PUSH);
        saveAsItem.setText("Save as...");
        saveAsItem.addListener(SWT.Selection, e -> {
            onBeforeSave();
            saveFileAs();
        });
        // Same throwaway pattern as addSaveFileMenu, with the roles swapped: here the real item is
        // the second argument.
        MenuItem hidden = new MenuItem(menu, SWT.PUSH);
        configureSaveMenuItems(hidden, saveAsItem);
        hidden.dispose();
    }

    /**
     * Run items are enabled while the shell takes input and there is something to run.
     */
    void updateRunItems() {
        boolean enabled = isRunEnabled();
        for (Object item : runItems) {
            // Items may be disposed while the editor still exists, and setEnabled on a disposed
            // widget throws.
            if (item instanceof ToolItem && !((ToolItem) item).isDisposed()) {
                ((ToolItem) item).setEnabled(enabled);
            }
        }
    }

    boolean isRunEnabled() {
        // Blank input, including whitespace only, keeps run disabled.
        return controller.isReadyForInput() && !getInputText().isBlank();
    }

    void enableControls() {
        for (Object item : toolItems) {
            if (item instanceof ToolItem && !((ToolItem) item).isDisposed()) {
                ((ToolItem) item).setEnabled(true);
            }
        }
        // toolItems includes the run item, so run items are set back to their real state right
        // after being enabled.
        updateRunItems();
    }

    /**
     * Turns off the visual query builder and the AI helper, for editors that only run scripts.
     */
    void disableFeatures() {
        // The toggles are used so that the panels and the button selections stay in step. The
        // items are disabled only afterwards.
        if (visualQueryVisible) {
            toggleVisualQueryBuilder();
        }
        if (aiHelper != null) {
            toggleAiHelper();
        }
        visualQueryItem.setEnabled(false);
        aiHelperItem.setEnabled(false);
    }

    // ---------------------------------------------------------------------------------------------
    // the editor

    IntelliShellController getContext2() {
        return controller;
    }

    public ContentAssistHelper getEditor() {
        return editor;
    }

    Debouncer getChangeNotifier() {
        return changeDebouncer;
    }

    public String getText() {
        return editor.getText();
    }

    protected String getContent() {
        return editor.getText();
    }

    /**
     * The text that is run: the whole content, or the prompt input in the shell.
     */
    protected String getInputText() {
        return getContent();
    }

    protected IRegion getFullRegion() {
        return new Region(0, editor.getDocument().getLength());
    }

    protected IRegion getSelectedRegion() {
        Point selection = editor.getViewer().getSelectedRange();
        // x is the offset and y the length of the selection; an empty selection gives length 0.
        return new Region(selection.x, selection.y);
    }

    public boolean focusEditor() {
        StyledText text = editor.getViewer().getTextWidget();
        // Disposal is checked first because setFocus on a disposed widget throws. In that case the
        // result is false.
        return !text.isDisposed() && text.setFocus();
    }

    void applyInput(ParsedShellInput input, boolean runNow) {
        // The source replaces the whole text, and a run reads it back through getInputText.
        editor.setText(input.getSource());
        if (runNow) {
            runScript();
        }
    }

    void loadItem(HistoryItem item) {
        setContentFrom(item);
    }

    protected void setContentFrom(HistoryItem item) {
        editor.setText(item.toString());
    }

    public void setInputFromHistory(HistoryItem item) {
        setContentFrom(item);
    }

    /**
     * The parse of the current text.
     */
    ParsedShellInput getCurrentQuery() {
        // The cast relies on the debouncer being built with ParsedShellInput.parse as its parser.
        return (ParsedShellInput) changeDebouncer.getValue();
    }

    /**
     * The latest parse, even if the text changed since; parses now when there is none yet.
     */
    ParsedShellInput getCurrentOrCachedQuery() {
        Object cached = changeDebouncer.getParseResult();
        // Any cached value that is not a ParsedShellInput, including null, falls back to
        // getCurrentQuery.
        return cached instanceof ParsedShellInput ? (ParsedShellInput) cached : getCurrentQuery();
    }

    /**
     * The statement that contains the caret. With closestToTheLeft, a caret after the last
     * statement of a line gives the statement before it.
     */
    ScriptStatement findStatementAtCursor(boolean closestToTheLeft) {
        // Example: statements at 0-10 and 15-30 with the caret at 12. None contains the caret and
        // the first ends before it, so closestToTheLeft gives the first; otherwise the result is
        // null.
        int caret = editor.getViewer().getTextWidget().getCaretOffset();
        ScriptStatement previous = null;
        for (ScriptStatement statement : getCurrentQuery().getStatements()) {
            // Both ends are inclusive, so a caret just after a statement's last character still
            // belongs to that statement.
            if (statement.getStartOffset() <= caret && caret <= statement.getEndOffset()) {
                return statement;
            }
            if (statement.getEndOffset() < caret) {
                previous = statement;
            }
        }
        return closestToTheLeft ? previous : null;
    }

    void syncFormatting() {
        editor.getViewer().invalidateTextPresentation();
    }

    void suspendEditing() {
        editor.suspendLanguage();
    }

    void resumeEditing() {
        editor.restoreLanguage();
    }

    void resetDocument() {
        editor.resetDocument("");
    }

    void resetView() {
        editor.setTopLine(0);
    }

    void showWaitCursor() {
        setCursor(getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
        // Both the composite and the text widget get the cursor, because the text widget keeps its
        // own.
        editor.getViewer().getTextWidget().setCursor(getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
    }

    void restoreCursor() {
        // null restores each control's default cursor.
        setCursor(null);
        editor.getViewer().getTextWidget().setCursor(null);
    }

    void collapseAll() {
        ProjectionViewer viewer = editor.getViewer();
        if (viewer.canDoOperation(ProjectionViewer.COLLAPSE_ALL)) {
            viewer.doOperation(ProjectionViewer.COLLAPSE_ALL);
        }
    }

    void expandAll() {
        ProjectionViewer viewer = editor.getViewer();
        if (viewer.canDoOperation(ProjectionViewer.EXPAND_ALL)) {
            viewer.doOperation(ProjectionViewer.EXPAND_ALL);
        }
    }

    boolean isExpanded() {
        return expanded;
    }

    boolean canExpand() {
        return !expanded;
    }

    void expand() {
        setExpanded(true);
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Collapsed maximizes the editor and hides the side panels. Expanded shows all splitter
        // children again.
        splitter.setMaximizedControl(expanded ? null : editor);
        layout(true, true);
    }

    void refreshLayout() {
        layout(true, true);
    }

    void refreshState() {
        enableControls();
        syncFormatting();
    }

    void reloadSettings() {
        setContentAssist(queryAssist);
    }

    // ---------------------------------------------------------------------------------------------
    // running

    /**
     * Runs the input through the controller; a busy shell is reported.
     */
    void execute(boolean addToHistory) {
        // The text is parsed afresh at run time rather than taken from the debounced parse, so the
        // latest text always runs.
        ParsedShellInput input = ParsedShellInput.parse(getInputText(), true);
        try {
            controller.dispatchCommand(input, addToHistory);
        } catch (IllegalStateException ex) {
            controller.getView().showErrorDialog("Shell is Busy", ex.getMessage(), null);
        }
    }

    void runScript() {
        execute(true);
    }

    void runPrompt() {
        // Prompt runs go through reloadQuery(true), so onBeforeSave runs first.
        reloadQuery(true);
    }

    /**
     * Runs the input; with save the input is first taken over as the current draft.
     */
    public void reloadQuery(boolean save) {
        if (save) {
            onBeforeSave();
        }
        execute(true);
    }

    void onShellConnected() {
        updateRunItems();
    }

    void onShellDisconnected() {
        updateRunItems();
    }

    /**
     * The shell process ended.
     */
    void redo() {
        updateRunItems();
    }

    /**
     * A command started running.
     */
    void selectAll() {
        // Run items are disabled directly, not through isRunEnabled, so they stay off until clear
        // or another update.
        for (Object item : runItems) {
            if (item instanceof ToolItem && !((ToolItem) item).isDisposed()) {
                ((ToolItem) item).setEnabled(false);
            }
        }
    }

    /**
     * The running command finished.
     */
    void clear() {
        updateRunItems();
    }

    // ---------------------------------------------------------------------------------------------
    // content assist and query assist

    void setQueryAssist(boolean enabled) {
        queryAssist = enabled;
        // A disposed item is skipped, but the field and the controller are still updated.
        if (!queryAssistItem.isDisposed()) {
            queryAssistItem.setSelection(enabled);
        }
        controller.setRedirectQueries(enabled);
    }

    public void disableQueryAssist() {
        // Assist is switched off before the item is disabled. enableQueryAssist does the reverse.
        setQueryAssist(false);
        queryAssistItem.setEnabled(false);
    }

    public void enableQueryAssist() {
        queryAssistItem.setEnabled(true);
        setQueryAssist(true);
    }

    /**
     * The user chose to run without query assist.
     */
    void disableQueryAssistForRun() {
        setQueryAssist(false);
    }

    void refreshQueryAssist() {
        setContentAssist(autoProposals);
    }

    void refreshEditor() {
        setContentAssist(autoProposals);
        syncFormatting();
        updateRunItems();
    }

    /**
     * Installs code completion from the shell's metadata and the current completion provider.
     * Without a running shell or with enable unset, the editor has no completion.
     */
    void setContentAssist(boolean enable) {
        IContentAssistProcessor processor = null;
        CompletionProposalProvider provider = getProposalProvider();
        // Both a provider and a shell session field are needed; otherwise null is installed and
        // there is no completion.
        if (provider != null && controller.getShellSessionField() != null) {
            SessionCompletionProcessor session =
                    new SessionCompletionProcessor(controller.getShellSessionField(), provider);
            // getInputStart tells the processor where input begins: the input offset for a
            // ConnectionTab editor, 0 otherwise.
            processor = new EditableContentAssistProcessor(this, session, enable, this::getInputStart);
        }
        editor.setContentAssistProcessor(processor);
        // Reapplied after each processor change, using the current tab width from the settings.
        editor.applyViewerConfiguration(EditorTextSettings.getInstance().getEditorTabWidth());
        ContentAssistantFacade facade = editor.getViewer().getContentAssistantFacade();
        if (facade != null) {
            facade.addCompletionListener(new TreeController(this));
        }
    }

    private Object getInputStart() {
        return editor instanceof ConnectionTab ? ((ConnectionTab) editor).getInputOffset() : 0;
    }

    void cancelAutoComplete() {
        keysSuppressed = false;
        flushAutoComplete();
    }

    /**
     * Drops completions that are still being computed for an older text.
     */
    void flushAutoComplete() {
        CompletionProposalProvider provider = getProposalProvider();
        if (provider != null) {
            provider.cancelPending();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // visual query builder and AI helper

    boolean isVisualQueryVisible() {
        return visualQueryVisible;
    }

    public void toggleVisualQueryBuilder() {
        // The flag flips first; the panel, the button and the layout all follow it.
        visualQueryVisible = !visualQueryVisible;
        if (visualQueryVisible) {
            if (queryBuilder == null || queryBuilder.isDisposed()) {
                // Built lazily and rebuilt after disposal, while hiding only makes it invisible so
                // its state is kept. Collection changes are ignored. The last callback is this
                // toggle, so the panel can hide itself the same way.
                queryBuilder = VisualQueryBuilderPanel.create(splitter,
                        controller::getShellSessionField,
                        this::runScript,
                        collection -> { },
                        query -> insertQuery((String) query),
                        this::toggleVisualQueryBuilder);
            }
            queryBuilder.setVisible(true);
        } else if (queryBuilder != null && !queryBuilder.isDisposed()) {
            queryBuilder.setVisible(false);
        }
        if (!visualQueryItem.isDisposed()) {
            visualQueryItem.setSelection(visualQueryVisible);
        }
        // Laid out after showing or hiding so the splitter hands the space to the remaining
        // children.
        splitter.layout(true, true);
    }

    private void insertQuery(String query) {
        StyledText text = editor.getViewer().getTextWidget();
        text.insert(query);
        // Moves the caret past the inserted text. With the caret at 10 and a 6-character query, it
        // ends at 16.
        text.setCaretOffset(text.getCaretOffset() + query.length());
    }

    VisualQueryBuilderPanel getQueryBuilder() {
        return queryBuilder;
    }

    ToolItem getVisualQueryItem() {
        return visualQueryItem;
    }

    ToolItem getAiHelperItem() {
        return aiHelperItem;
    }

    public void toggleAiHelper() {
        // Creation and disposal stand for showing and hiding, so a disposed helper counts as
        // hidden and is recreated.
        if (aiHelper == null || aiHelper.isDisposed()) {
            // The close callback is this toggle, so closing the helper disposes it through the
            // same path.
            aiHelper = AiHelpComposite.obtain(splitter, answer -> insertQuery((String) answer),
                    this::toggleAiHelper, this);
            aiHelperItem.setSelection(true);
        } else {
            aiHelper.dispose();
            aiHelper = null;
            aiHelperItem.setSelection(false);
        }
        splitter.layout(true, true);
    }

    // ---------------------------------------------------------------------------------------------
    // saving

    /**
     * Saves the text as a query of the saved queries.
     */
    boolean saveScript() {
        return save(ActionLocation.QUERY_SAVE_BUTTON);
    }

    boolean canSave() {
        // Saving depends on the saved queries and history feature; canSaveAs uses the same check.
        return AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY);
    }

    boolean canSaveAs() {
        return canSave();
    }

    boolean save(ActionLocation location) {
        IntelliShellTab view = controller.getView();
        ScriptHistoryEntry item = view.createScriptItem();
        // A null script item means nothing is saved, and false is returned.
        return item != null && view.saveBookmark(item, false, location);
    }

    boolean saveTo(File file, String content) {
        return writeFile(file, content);
    }

    boolean writeFile(File file, String content) {
        try {
            // Always written as UTF-8. An IOException is logged and shown, and false is returned
            // instead of the exception propagating.
            FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
            return true;
        } catch (IOException ex) {
            Logger.error(ex, "Could not write " + file);
            MessageDialogs.showError(getShell(), "Error Saving File",
                    "Could not save file '" + file.getPath() + "': " + ex.getMessage());
            return false;
        }
    }

    private void openScriptFile() {
        org.eclipse.swt.widgets.FileDialog dialog = new org.eclipse.swt.widgets.FileDialog(getShell(), SWT.OPEN);
        // JavaScript files are listed first, then all files.
        dialog.setFilterExtensions(new String[] {"*.js", "*.*"});
        String path = dialog.open();
        // A null path means the dialog was cancelled.
        if (path != null) {
            openFile(path);
        }
    }

    void onNewScript() {
        controller.openPath("", false);
    }

    // the controller asks the active editor through these

    boolean promptOpenScript() {
        return canRun();
    }

    String getOpenScriptLabel() {
        return openFile();
    }

    // ---------------------------------------------------------------------------------------------
    // notices

    void showNotice(Messages type, String text) {
        // The set mirrors what is shown, so hasNotice answers without asking the editor.
        shownNotices.add(type);
        editor.setMessage(type, text);
    }

    void hideNotice(Messages type) {
        shownNotices.remove(type);
        editor.clearMessage(type);
    }

    void addNotice(Messages type, String text) {
        showNotice(type, text);
    }

    void addNotice(Messages type, String text, boolean allowDoNotShowAgain) {
        showNotice(type, text);
    }

    /**
     * With no text, the notice is taken away.
     */
    void addNotice(Messages type) {
        hideNotice(type);
    }

    boolean hasNotice(Messages type) {
        return shownNotices.contains(type);
    }

    /**
     * The listener gets the action id of each link clicked in a notice, such as "restart-shell".
     */
    void setContentListener(Consumer<String> listener) {
        editor.addNotificationListener(action -> listener.accept(actionId(action)));
    }

    private static String actionId(Object action) {
        String id = String.valueOf(action);
        int scheme = id.indexOf("://");
        return scheme < 0 ? id : id.substring(scheme + 3);
    }

    // ---------------------------------------------------------------------------------------------
    // shortcuts and state

    /**
     * Registers the editor's key bindings.
     */
    void removeDocumentView(ShortcutTable table) {
    }

    void restorePanels() {
        updateRunItems();
    }

    String getScriptName() {
        return scriptName;
    }

    void setScriptName(String name) {
        this.scriptName = name;
    }

    protected void saveState(AppState state) {
        int[] weights = splitter.getWeights();
        // Weights are stored only for children that exist, so with one child only the editor
        // weight is saved.
        if (weights.length > 0) {
            state.put2("intellishellWeight", weights[0]);
        }
        if (weights.length > 1) {
            state.put2("visQueryWeight", weights[1]);
        }
        state.put2("showAutomaticProposals", autoProposals);
        // Stored inverted as collapsed, so loadState opens the builder only on an explicit false.
        state.put2("queryBuilder.collapsed", !visualQueryVisible);
        state.put2("queryAssist", queryAssist);
    }

    protected void loadState(AppState state) {
        Object proposals = state.get("showAutomaticProposals");
        // Missing keys and values of the wrong type are skipped, and the current settings are
        // kept.
        if (proposals instanceof Boolean) {
            autoProposals = (Boolean) proposals;
        }
        Object assist = state.get("queryAssist");
        if (assist instanceof Boolean) {
            setQueryAssist((Boolean) assist);
        }
        // A missing key leaves the builder hidden. Toggling only while it is hidden avoids closing
        // one that is already open.
        if (Boolean.FALSE.equals(state.get("queryBuilder.collapsed")) && !visualQueryVisible) {
            toggleVisualQueryBuilder();
        }
        Object editorWeight = state.get("intellishellWeight");
        Object builderWeight = state.get("visQueryWeight");
        // setWeights needs one weight per child, so the weights apply only with two integers and
        // exactly two children, after the builder was opened above. For example, 70 and 30 give a
        // 70:30 split.
        if (editorWeight instanceof Integer && builderWeight instanceof Integer
                && splitter.getChildren().length == 2) {
            splitter.setWeights(new int[] {(Integer) editorWeight, (Integer) builderWeight});
        }
    }

    protected void restoreState(AppState state) {
        loadState(state);
    }

    /**
     * Marks each toolbar item with the id the UI tests and the toolbar state use.
     */
    final class ToolbarButtonTracker {
        void track(ToolItem item, String id) {
            // The item also joins toolItems, which is how enableControls reaches it.
            item.setData(COMPONENT_ID_KEY, id);
            toolItems.add(item);
        }
    }
}
