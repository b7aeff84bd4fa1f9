/*
 * Top-level folder for local resources with a fixed display name; its constructor calls load() at
 * once, during construction.
 */
package app.connections.tree;

import app.model.ResourceType;
import t3.utils.gui.icons.GuiIcon;

public class LocalResourcesFolder extends FolderNode implements DocsViewController {
    private static final String DISPLAY_NAME = "Local resources";

    public LocalResourcesFolder(ResourceType resourceType) {
        super(DISPLAY_NAME, resourceType);
        load();
    }

    @Override
    public boolean isTopLevel() {
        return true;
    }

    @Override
    public GuiIcon getIcon() {
        return GuiIcon.LocalFolder;
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visit(this);
    }

}
