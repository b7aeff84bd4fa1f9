/*
 * Labels settings-tree items with each node's name. Top-level nodes, which have no parent, get the
 * bold default JFace font, and child nodes get the regular one.
 */
package t3.utils.gui.proxy;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;

import t3.utils.gui.preferences.SettingsNode;

class ItemLabelProvider extends ColumnLabelProvider {

    public String getText(final Object element) {
        // Every element must be a SettingsNode; anything else throws ClassCastException.
        return ((SettingsNode) element).getName();
    }

    public Font getFont(final Object element) {
        return ((SettingsNode) element).hasParent()
                ? JFaceResources.getFontRegistry().get("org.eclipse.jface.defaultfont")
                : JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont");
    }
}
