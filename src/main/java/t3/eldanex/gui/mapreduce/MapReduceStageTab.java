/*
 * Base for a stage tab in a map-reduce tab's stages folder. Each instance registers under its tab
 * name in the owner's optionPanels map, closing any panel already held under that name, and
 * removes itself when its tab item is disposed. It tracks whether the stage is used in the job and
 * shows that flag in an optional check box and in the tab title. It saves and restores the flag as
 * "useInJob". Subclasses supply the name and parameter handling, and can use the editor and check
 * box helpers.
 */
package t3.eldanex.gui.mapreduce;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.editor.LogLanguage;
import app.utils.state.AppState;
import t3.utils.widgets.SwtUtils;

public abstract class MapReduceStageTab extends AbstractTab {

    protected boolean enabled = true;
    protected MapReduceTab owner;
    protected Button toggleButton;

    public MapReduceStageTab(MapReduceTab mapReduceTab) {
        super(mapReduceTab.stagesFolder);
        this.owner = mapReduceTab;

        // getTabName runs here, inside the base constructor and before subclass fields are set, so
        // it must not depend on subclass instance state.
        if (mapReduceTab.optionPanels.containsKey(getTabName())) {
            Logger.error("MapReduceTab: " + getTabName() + ": Opening a new tab while the other still exists");
            mapReduceTab.optionPanels.get(getTabName()).close();
        }
        // The map holds at most one panel per name, because the earlier one is closed above before
        // this one replaces it.
        mapReduceTab.optionPanels.put(getTabName(), this);
        tabItem.addDisposeListener((e) -> this.unregister());

        // Sets the initial title through setUseInJob; toggleButton is still null here, so only the
        // flag and the tab text change.
        setUseInJob(true);
    }

    protected t3.utils.editor2.ContentAssistHelper createJsonEditor(Composite parent) {
        t3.utils.editor2.ContentAssistHelper jsonViewer = new t3.utils.editor2.ContentAssistHelper(parent, SWT.NONE, LogLanguage.JAVA_JSON, 6);
        jsonViewer.addEditorFocusListener(new CompletionDefinition(this));
        // Every edit in the editor marks the owning map-reduce tab as modified.
        jsonViewer.addEditorModifyListener((ModifyListener) (e) -> owner.setModified(true));
        return jsonViewer;
    }

    protected abstract List populateParams(Map params);

    protected void unregister() {
        // The two-argument remove deletes the entry only while it still maps to this tab, so an
        // older tab disposed later cannot drop a newer panel registered under the same name.
        if (owner.optionPanels.remove(getTabName(), this)) {
            Logger.debug(getTabName() + " was removed from the map<String, ParametersTab>");
        }
    }

    /**
     * Keeps the flag, the check box and the tab title in step; the check box is updated only after
     * createCheckBox has made it.
     */
    public void setUseInJob(boolean use) {
        this.enabled = use;
        if (toggleButton != null) {
            toggleButton.setSelection(use);
        }
        tabItem.setText(getTabTitle());
    }

    public boolean isUseInJob() {
        return enabled;
    }

    /**
     * Stores the new button in toggleButton so later setUseInJob calls update it, and its
     * selection listeners also mark the stages area as focused.
     */
    protected Button createCheckBox(Composite parent, String title) {
        toggleButton = SwtUtils.createButton(parent);
        toggleButton.setText(title);
        toggleButton.setSelection(isUseInJob());
        toggleButton.addSelectionListener(new CheckboxSelectionListener(this));
        toggleButton.addFocusListener(new StageTabFocusListener(this));
        toggleButton.addSelectionListener(new StagesSelectListener(this));
        return toggleButton;
    }

    public abstract String getTabName();

    @Override
    public String getTabTitle() {
        // A disposed tab reports "(disposed)"; otherwise a tab named "Map" shows "Map" when
        // enabled and "Map [disabled]" when not.
        if (isDisposed()) {
            return "(disposed)";
        }
        return getTabName() + (isUseInJob() ? "" : " [disabled]");
    }

    protected void saveState(AppState state) {
        state.put2("useInJob", enabled);
    }

    protected void restoreState(AppState state) {
        // The stored "useInJob" value is cast to Boolean, so a null value would fail when it is
        // unboxed for setUseInJob.
        setUseInJob((Boolean) state.get("useInJob"));
    }
}
