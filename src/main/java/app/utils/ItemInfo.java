/*
 * Value holder for a tree item: name, path, label, parent document field, and lists of children
 * and tags. All of them are set once through the package-private constructor and read through
 * getters. The lists are stored and returned as given, so callers share the same list instances.
 */
package app.utils;

import java.util.List;

public class ItemInfo {

    String name;
    String path;
    app.utils.document.DocumentField parent;
    String label;
    List children;
    List tags;

    ItemInfo(String name, String path, app.utils.document.DocumentField parent, String label, List children, List tags) {
        this.name = name;
        this.path = path;
        this.parent = parent;
        this.label = label;
        this.children = children;
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public app.utils.document.DocumentField getParent() {
        return parent;
    }

    public String getLabel() {
        return label;
    }

    public List getChildren() {
        return children;
    }

    public List getTags() {
        return tags;
    }

}
