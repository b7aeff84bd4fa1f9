/*
 * Editor tab for one stored JavaScript function: a name field, a toolbar with save, reload and
 * remove buttons, and a body editor, placed in a new or reused tab of the panel's tab folder.
 * Save, reload and remove are delegated to the owning StoredFunctionsPanel, while listeners on the
 * name and body set the unsaved flag that drives the tab label and tooltip. The body is unquoted
 * by an ExtendedJsonParser before it is shown. refreshDetails compiles it to list its arguments in
 * the tooltip. saveState and the FunctionTabFactory constructor carry the name, unsaved flag and
 * shared new-function counter across sessions.
 */
package t3.eldanex.gui.function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.NamedThread;
import app.utils.StartupSettings;
import app.utils.Validatable;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.parser.tree.FormulaCompiler;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.datefilter.ExtendedJsonParser;
import t3.utils.datefilter.ParseException2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.dialogs.UnsavedChangesChoicePrompt;
import t3.utils.gui.dialogs.UnsavedChangesChoice;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.BaseComposite;

public final class FunctionEditor extends BaseComposite implements Validatable {
    
    /**
     * Read directly by FunctionNameListener; its trimmed text is the name being edited, which can
     * differ from functionName.
     */
    Text functionNameText;

    /**
     * Replaced by refreshDetails; when valid, its variables become the argument summary in the tab
     * tooltip.
     */
    FormulaCompiler details = new FormulaCompiler("");

    // current state of stored function
    protected CTabItem tabItem;
    /**
     * Name the function is stored under; null for a function never saved, shown as <new> in the
     * tab label.
     */
    protected String functionName;
    private ContentAssistHelper bodyEditor;
    /**
     * Shared by all editors, so successive new tabs get new_func_0, new_func_1 and so on;
     * restoring a tab overwrites it.
     */
    private static int newFuncCounter = 0;
    final StoredFunctionsPanel owner;
    protected ToolItem refreshItem;
    protected ToolItem removeItem;

    boolean isNeedsSave() {
        return this.needsSave;
    }

    /**
     * Only this path calls activate; the restoring constructor used by FunctionTabFactory does
     * not.
     */
    public static FunctionEditor create(StoredFunctionsPanel owner, TabFolder2 parent, String functionName, String body) {
        FunctionEditor editor = new FunctionEditor(owner, parent, functionName, body);
        editor.activate();
        return editor;
    }

    private FunctionEditor(StoredFunctionsPanel o2, TabFolder2 parent, String functionName, String body) {
        this(o2, parent, null, functionName, body);
    }

    private FunctionEditor(StoredFunctionsPanel o2, TabFolder2 parent, CTabItem tabItem, String functionName, String body) {
        super(parent, SWT.NONE);
        this.owner = o2;
        this.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        this.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        this.createEditorArea(this);
        // A restored editor reuses its existing tab item; otherwise a new tab is added and its
        // text is filled in by updateTabLabel.
        if (tabItem == null) {
            this.tabItem = parent.addTab("", this, true);
        }
        else {
            this.tabItem = tabItem;
        }

        // load function body and name if available
        this.functionName = functionName;
        this.needsSave = functionName == null;

        if (body == null) {
            // Default template for new functions; like any body it still goes through parseBody in
            // loadBody.
            body = "function () {\n\treturn;\n}";
        }
        // large bodies get the tab label before the body is loaded
        if (body.length() > 1000) {
            this.updateTabLabel();
        }
        this.loadBody(body);
        this.updateTabLabel();

        // body action listener
        this.bodyEditor.getDocument().addDocumentListener(new DocumentChangeListener(this));

        // shortcut keys
        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.forBinding(ShortcutAction2.STORED_FUNCTIONS_SAVE).thenRun(() -> owner.saveFunction(this));
        shortcuts.forBinding(ShortcutAction2.STORED_FUNCTIONS_RELOAD).thenRun(() -> owner.reloadFunction(this));

        // The name field gets the same two bindings plus one from ShortcutBinder.plainKeyMatcher,
        // which also saves.
        ShortcutTable fieldShortcuts = new ShortcutTable();
        fieldShortcuts.forBinding(ShortcutAction2.STORED_FUNCTIONS_SAVE).thenRun(() -> owner.saveFunction(this));
        fieldShortcuts.forBinding(ShortcutAction2.STORED_FUNCTIONS_RELOAD).thenRun(() -> owner.reloadFunction(this));
        fieldShortcuts.newBuilder(ShortcutBinder.plainKeyMatcher()).thenRun(() -> owner.saveFunction(this));

        this.bodyEditor.addEditorFocusListener(this.owner.focusListener);
        ShortcutListeners.attachKeyListeners(this.bodyEditor.getViewer().getTextWidget(), shortcuts);

        // function name
        if (functionName == null) {
            // Read then incremented, so starting from 0 the first two new editors are named
            // new_func_0 and new_func_1.
            this.setFunctionName("new_func_" + FunctionEditor.newFuncCounter);
            FunctionEditor.newFuncCounter++;
        }
        else {
            this.setFunctionName(functionName);
        }
        // Added after the initial setFunctionName, so setting the starting name does not mark the
        // editor unsaved.
        this.functionNameText.addModifyListener(new FunctionNameListener(this));
        ShortcutListeners.attachKeyListeners(this.functionNameText, fieldShortcuts);

        // toolbar
        this.removeItem.setEnabled(functionName != null);
        this.refreshItem.setEnabled(functionName != null);
    }

    /**
     * Builds with the default body and the stored name, then calls captureControls before applying
     * the saved flags.
     */
    FunctionEditor(FunctionTabFactory state, KeyValues owner2) {
        this((StoredFunctionsPanel) owner2.get("owner"), (TabFolder2) owner2.get("parent"),
             (CTabItem) owner2.get("tabItem"), (String) state.get("functionName"), null);
        this.captureControls();
        // Set after construction because the constructor derives needsSave from whether a name
        // exists; assigning directly skips setNeedsSave, hence the explicit updateTabLabel. Both
        // casts unbox, so the state must hold needsSave and newFuncCounter, which saveState always
        // writes.
        this.needsSave = (boolean) state.get("needsSave");
        // Restored only after the constructor may already have used the counter to name a restored
        // tab that has no stored name.
        FunctionEditor.newFuncCounter = (int) state.get("newFuncCounter");
        this.updateTabLabel();
    }

    public void selectTab() {
        this.owner.tabFolder.setSelection(this.tabItem);
    }

    private void createEditorArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        this.createNameBar(composite);
        this.bodyEditor = new ContentAssistHelper(composite, SWT.NONE, LogLanguage.JAVA_JSON, 6);
        this.bodyEditor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        // The keys functionBody and functionNameInput bind these controls to the saved tab state.
        this.bindControl(this.bodyEditor, "functionBody");
    }

    private void createNameBar(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());
        GridData gd = LayoutDataBuilder.fillDefaults().indent(0, 10).grab(true, false).build();
        composite.setLayoutData(gd);
        Label nameLabel = new Label(composite, SWT.NONE);
        nameLabel.setText("Function name: ");
        this.functionNameText = new Text(composite, SWT.BORDER);
        this.functionNameText.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, 16777216).grab(true, false).build());
        this.bindControl(this.functionNameText, "functionNameInput");

        // toolbar
        Composite toolComposite = new Composite(composite, SWT.NONE);
        toolComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        toolComposite.setLayoutData(LayoutDataBuilder.fillDefaults().align(131072, 4).build());    // right-align
        ToolBar bar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolComposite);
        ToolItem saveItem = new ToolItem(bar, SWT.PUSH);
        saveItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
        ShortcutBinder.setToolTipShortcutDefault(saveItem, "Save to database", ShortcutAction2.STORED_FUNCTIONS_SAVE);
        saveItem.addSelectionListener(new FunctionSaveListener(this));
        this.refreshItem = new ToolItem(bar, SWT.PUSH);
        this.refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        ShortcutBinder.setToolTipShortcutDefault(this.refreshItem, "Reload this function from the database", ShortcutAction2.STORED_FUNCTIONS_RELOAD);
        this.refreshItem.addSelectionListener(new FunctionSelectionAdapter(this));
        new ToolItem(bar, SWT.SEPARATOR);
        this.removeItem = new ToolItem(bar, SWT.PUSH);
        this.removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Remove));
        this.removeItem.setToolTipText("Remove this function from the database.");
        this.removeItem.addSelectionListener(new RemoveCurrentFunctionListener(this));
    }

    private String getBody() {
        return this.bodyEditor.getText();
    }

    private void setBody(String b) {
        this.bodyEditor.setText(b);
    }

    /**
     * Null when the editor text fails to unquote, after the error popup has been shown.
     */
    protected String getParsedBody() {
        return this.parseBody(this.getBody());
    }

    /**
     * On a parse failure the editor's current text is left unchanged.
     */
    protected void loadBody(String body) {
        String parsed = this.parseBody(body);
        if (parsed != null) {
            this.setBody(parsed);
        }
    }

    protected String getFunctionName() {
        return this.functionNameText.getText().trim();
    }

    protected void setFunctionName(String name) {
        this.functionNameText.setText(name);
    }

    /**
     * Unquotes the function body. If an exception is thrown,
     * displays it in a popup and returns null.
     */
    private String parseBody(String text) {
        try {
            return this.createParser().unquote(text);
        }
        catch (ParseException2 e) {
            FunctionDialogs.showException(this.owner.getShell(), e);
            return null;
        }
    }

    /**
     * With async false the Runnable runs on the calling thread through run(), not on a new thread.
     */
    protected void refreshDetails(String body, boolean async) {
        Thread thread = new NamedThread(() -> {
            synchronized (this.details) {
                this.details = new FormulaCompiler(body);
                if (this.details.isValid()) {
                    // Posted to the display thread because SWT widgets may only be touched from
                    // the UI thread, not from the worker.
                    this.getDisplay().asyncExec(() -> this.updateTabLabel());
                }
            }
        }, "StoredJSManager::refreshDetails");
        if (async) {
            thread.start();
        }
        else {
            thread.run();
        }
    }

    protected void updateTabLabel() {
        // Guards against the asyncExec posted by refreshDetails arriving after the editor was
        // disposed.
        if (this.isDisposed()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (this.needsSave) {
            sb.append("* ");
        }
        if (this.functionName == null) {
            sb.append("<new>");
        }
        else {
            sb.append(this.functionName);
        }
        // The tab text holds only the marker and name; the argument summary appended below reaches
        // the tooltip only.
        this.tabItem.setText(sb.toString());

        if (this.details != null && this.details.isValid()) {
            // Example: variables a and b give "a, b", so the tooltip reads "f (a, b)"; alpha,
            // beta, gamma join to 18 characters, over 15, and collapse to "...3 args...".
            String args = String.join(", ", this.details.getVariables());
            if (args.isEmpty()) {
                args = "no args";
            }
            else if (args.length() > 15) {
                args = "..." + this.details.getVariables().size() + " args...";
            }
            sb.append(" (" + args + ")");
        }
        // Example: an unsaved function f with no variables gets tab text "* f" and tooltip "* f
        // (no args) - changes not saved".
        if (this.needsSave) {
            this.tabItem.setToolTipText(sb.toString() + " - changes not saved");
        }
        else {
            this.tabItem.setToolTipText(sb.toString());
        }
    }

    /**
     * Only a real change refreshes the label, so repeated calls from the name listener on each
     * edit do no extra work.
     */
    public void setNeedsSave(boolean b) {
        if (b != this.needsSave) {
            this.needsSave = b;
            this.updateTabLabel();
        }
    }

    /**
     * Drives the "* " label prefix and whether validate prompts at all.
     */
    private boolean needsSave;

    /**
     * Matches the type string that FunctionTabFactory.getType returns.
     */
    private static final String STATE_TYPE = "FunctionTab";

    /**
     * Besides flagging the tab, disables reload and remove.
     */
    public void markUnsaved() {
        this.setNeedsSave(true);
        this.refreshItem.setEnabled(false);
        this.removeItem.setEnabled(false);
    }

    private ExtendedJsonParser createParser() {
        return new ExtendedJsonParser();
    }

    @Override
    public void validate(StartupSettings settings) {
        // Once autoConnect is set, for example by a DISCARD_ALL answer in an earlier call,
        // validate returns without prompting.
        if (settings.autoConnect) {
            return;
        }

        if (!this.needsSave) {
            return;
        }
        // Brings this tab forward so the user sees which function the prompt is about.
        this.selectTab();
        String message = "The function contains unsaved changes.\n\nWould you like to save the changes now?";
        UnsavedChangesChoice choice = UnsavedChangesChoicePrompt.show(
            this.getShell(), "JS Function", message, settings.verbose);
        switch (choice) {
            case CANCEL:
                settings.useSsl = true;
                break;
            // Falls through to DISCARD after setting the flag that makes later validate calls skip
            // their prompts.
            case DISCARD_ALL:
                settings.autoConnect = true;
            case DISCARD:
                break;
            case SAVE:
                boolean wasSaved = this.owner.trySaveFunction(this);
                if (!wasSaved) {
                    settings.useSsl = true;
                }
                break;
        }
    }

    @Override
    public void onRestored() {
    }

    /**
     * functionName is written only when set, so a restored tab with no stored name comes back
     * unnamed and gets a new_func_ name from the counter.
     */
    public FunctionTabFactory saveState() {
        FunctionTabFactory state = new FunctionTabFactory();
        this.restoreControls(state);
        state.put2("needsSave", this.needsSave);
        state.put2("newFuncCounter", FunctionEditor.newFuncCounter);
        if (this.functionName != null) {
            state.put2("functionName", this.functionName);
        }
        return state;
    }

    @Override
    public AppState captureState() {
        return this.saveState();
    }
}
