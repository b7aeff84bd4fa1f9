/*
 * Column label provider that gives an empty string for every element, so the column shows no text
 * of its own.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class EmptyTextLabelProvider extends ColumnLabelProvider {
    final MappingController maskingController;
    EmptyTextLabelProvider(MappingController maskingController) {
        this.maskingController = maskingController;
    }
    @Override
    public String getText(Object ignored) {
        return "";
    }
}
