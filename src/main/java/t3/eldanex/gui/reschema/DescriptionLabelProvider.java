/*
 * Column label provider that shows, for a TabBinding row, the long description of its unit's
 * insertion mode; any other element type fails the cast.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class DescriptionLabelProvider extends ColumnLabelProvider {
    final ReschemaPane controller;

    DescriptionLabelProvider(ReschemaPane controller) {
        this.controller = controller;
    }

    @Override
    public String getText(Object element) {
        final TabBinding pair = (TabBinding) element;
        return pair.getUnit().getInsertionMode().toLongDescription();
    }
}
