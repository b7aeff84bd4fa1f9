/*
 * Bundles a tool title, a feature key, an icon and a Runnable into one immutable descriptor that
 * is read back through plain getters.
 */
package app.eldanex.gui;

import app.utils.AppFeature;
import app.utils.StudioTool;
import t3.utils.gui.icons.GuiIcon;

class FeatureDescriptor {
    private final StudioTool title;
    private final AppFeature appFeature;
    private final GuiIcon icon;
    private final Runnable action;

    /**
     * Arguments are stored as given with no null checks, so a null passed here comes back
     * unchanged from its getter.
     */
    public FeatureDescriptor(StudioTool title, AppFeature appFeature, GuiIcon icon, Runnable action) {
        this.title = title;
        this.appFeature = appFeature;
        this.icon = icon;
        this.action = action;
    }

    public StudioTool getTitle() {
        return this.title;
    }

    public AppFeature getAppFeature() {
        return this.appFeature;
    }

    public GuiIcon getIcon() {
        return this.icon;
    }

    public Runnable getAction() {
        return this.action;
    }
}
