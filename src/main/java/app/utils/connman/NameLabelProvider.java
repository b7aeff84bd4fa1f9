/*
 * Labels each ConnectionItem by its name, showing a prompt to enter a name when it is empty, and
 * gives blank text for any other element.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class NameLabelProvider extends ColumnLabelProvider {

    final TagsDialog owner;
    NameLabelProvider(TagsDialog owner) {

        this.owner = owner;
    }

    @Override
    public String getText(Object nodeInTree) {

        if (!(nodeInTree instanceof ConnectionItem)) {
            return "";
        }

        ConnectionItem item = (ConnectionItem) nodeInTree;

        return item.name.isEmpty() ? "(enter a name)" : item.name;
    }
}
