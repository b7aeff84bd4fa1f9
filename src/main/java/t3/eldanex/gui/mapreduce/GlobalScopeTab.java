/*
 * Stage tab for editing the job's global scope as JSON: a header row with help and a "Use scope"
 * checkbox sits above an editor prefilled from a template. getInstance reuses a tab restored by
 * the state framework for the owner, or builds and activates a new one. The restoring constructor
 * builds the controls before applying saved ScopeTab state. populateParams validates the editor
 * text through the owner's job runner and either contributes it as "scope" or returns a prefixed
 * error.
 */
package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TextUtils2;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public final class GlobalScopeTab extends MapReduceStageTab {
    protected ContentAssistHelper scopeEditor;

    public static GlobalScopeTab getInstance(MapReduceTab owner) {
        // The "owner" entry is what the restoring constructor reads back to find the MapReduceTab.
        KeyValues init = new KeyValues("owner", owner);
        GlobalScopeTab dialog = (GlobalScopeTab) StatefulObject.instantiateByKey(GlobalScopeTab.class, init);
        if (dialog == null) {
            dialog = new GlobalScopeTab(owner);
            dialog.activate();
        }
        return dialog;
    }

    public GlobalScopeTab(MapReduceTab owner) {
        super(owner);
        buildControls(this);
        enabled = false;
        tabItem.setToolTipText("Set a global scope for all functions");
    }

    GlobalScopeTab(final ScopeTab from, KeyValues init) {
        this((MapReduceTab) init.get("owner"));
        // Every control exists by now because the delegated constructor built them; the saved
        // ScopeTab values are applied last.
        captureControls();
        restoreState(from);
    }

    @Override
    public String getTabName() {
        return "Global scope";
    }

    private static final String SCOPE_TAB_KEY = "ScopeTab";

    protected void buildControls(Composite composite) {
        Composite panel = new Composite(composite, SWT.NONE);
        panel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        panel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4).marginSize(5, 5).build());

        new Label(panel, SWT.NONE).setText("Set scope parameter:");
        SwtUtils.createToolBar(panel, TextUtils2.readResource(MapReduceTab.class, "/t3/eldanex/infotext/scope_info.txt"));

        createCheckBox(panel, "Use scope");
        // The scope starts excluded from the job until the checkbox is ticked.
        setUseInJob(false);

        SwtUtils.createSeparator(composite);

        scopeEditor = createJsonEditor(composite);
        scopeEditor.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        setScopeTemplate(TextUtils2.readResource(MapReduceTab.class, "/t3/eldanex/infotext/scope_template.txt"));

        // The document listener is attached after the template text is set, so loading the
        // template raises no document events for TypeBreakdownLabelProvider.
        scopeEditor.getDocument().addDocumentListener(new TypeBreakdownLabelProvider(this));
        scopeEditor.addFocusListener(new ScopeFocusListener(this));
        // The editor is bound under the key "scopeJson", after the template text is already in it.
        bindControl(scopeEditor, "scopeJson");
    }

    @Override
    protected List populateParams(Map params) {
        java.util.List messages = new ArrayList(1);

        // validateSyntax returns null for text it accepts. Otherwise its message is returned
        // prefixed, as "[Global scope] " followed by the message, and no "scope" entry is added.
        String scopeError = owner.jobRunner.validateSyntax(scopeEditor.getText());
        if (scopeError == null) {
            params.put("scope", scopeEditor.getText());
        } else {
            messages.add("[" + getTabName() + "] " + scopeError);
        }

        return messages;
    }

    public void normalizeScope() {
        StringBuilder scopeJson = new StringBuilder();
        String str = scopeEditor.getText().trim();
        if (!str.isEmpty()) {
            scopeJson.append(str);
        }
    }

    public void setScopeTemplate(String template) {
        scopeEditor.setText(template);
        normalizeScope();
    }

    @Override
    public void onActivated(boolean selected) {
        super.onActivated(selected);

        // When the tab is selected, focus goes to the editor if the scope is in use, and otherwise
        // to the checkbox.
        if (selected) {
            if (isUseInJob())
                scopeEditor.getViewer().getControl().setFocus();
            else
                toggleButton.setFocus();
        }
    }

    public static String getSubordinateStateKey() {
        return "scopeTab";
    }

    /**
     * Builds a fresh ScopeTab on each call through restoreControls, then saveState; captureState
     * returns it.
     */
    public final ScopeTab buildState() {
        ScopeTab state = new ScopeTab();
        restoreControls(state);
        saveState(state);
        return state;
    }

    @Override
    public AppState captureState() {
        return buildState();
    }
}
