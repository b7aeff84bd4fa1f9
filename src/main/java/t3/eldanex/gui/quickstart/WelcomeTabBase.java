package t3.eldanex.gui.quickstart;

import org.eclipse.swt.widgets.Composite;

import t3.utils.dock.tabs.BaseComposite;

/**
 * The base class for welcome tabs.
 */
public abstract class WelcomeTabBase extends BaseComposite {

    /**
     * Base hooks do nothing; subclasses override refresh, onHidden and onShown as needed.
     */
    protected WelcomeTabBase(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Refreshes the contents of the tab.
     */
    public void refresh() {

    }

    /**
     * Called when this tab is hidden to the user.
     */
    public void onHidden() {

    }

    /**
     * Called when this tab is shown to the user.
     */
    public void onShown() {

    }

    @Override
    public boolean setFocus() {
        super.setFocus();
        return true;
    }

    /**
     * Welcome tabs hold no editable content, so they never report unsaved changes.
     */
    public boolean isDirty() {
        return false;
    }
}
