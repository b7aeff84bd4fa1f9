/*
 * One node of the settings tree, pairing a category with the page that edits it. The parent links
 * are set by the parent's constructor, so children must be built before their parent. Names and
 * display strings come from the category.
 */
package t3.utils.gui.preferences;

import java.util.Collections;
import java.util.List;

import t3.utils.gui.proxy.PreferenceSection;

public class SettingsNode {
    private SettingsCategory category;
    private PreferenceSection page;
    private SettingsNode parent;
    private List children;

    public SettingsNode(SettingsCategory category, PreferenceSection page) {
        // Passes the shared immutable empty list, so leaf nodes cannot have children added later.
        this(category, page, Collections.emptyList());
    }

    /**
     * The list is stored as given, not copied. A node passed to two parents keeps whichever parent
     * was constructed last.
     */
    public SettingsNode(SettingsCategory category, PreferenceSection page, List children) {
        this.category = category;
        this.page = page;
        this.parent = null;

        // Set parent for children and add them
        for (SettingsNode child : (List<SettingsNode>) children) {
            child.setParent(this);
        }
        this.children = children;
    }

    public SettingsCategory getCategory() {
        return category;
    }

    public String getName() {
        return this.category.getCategoryName();
    }

    public String getDisplayString() {
        return this.category.getDisplayString();
    }

    public PreferenceSection getPage() {
        return this.page;
    }

    public boolean hasChildren() {
        // Returns false for both a null list and an empty one.
        return this.children != null && !this.children.isEmpty();
    }

    public List getChildren() {
        return children;
    }

    public boolean hasParent() {
        return this.parent != null;
    }

    public SettingsNode getParent() {
        return parent;
    }

    public void setParent(SettingsNode parent) {
        this.parent = parent;
    }
}
