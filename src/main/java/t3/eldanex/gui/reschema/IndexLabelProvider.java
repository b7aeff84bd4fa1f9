/*
 * Column label provider that shows a TabBinding row's index as decimal text; e.g. index 3 shows as
 * "3".
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class IndexLabelProvider extends ColumnLabelProvider {
    final ReschemaPane controller;

    IndexLabelProvider(ReschemaPane controller) {
        this.controller = controller;
    }

    @Override
    public String getText(Object element) {
        final TabBinding pair = (TabBinding) element;
        return Integer.toString(pair.getIndex());
    }
}
