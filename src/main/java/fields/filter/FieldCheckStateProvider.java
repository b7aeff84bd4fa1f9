/*
 * Gives the checkbox viewer each row's check state by reading the selected flag of its FieldInfo,
 * and never shows a row grayed. Every element must be a FieldInfo, or the cast throws.
 */
package fields.filter;

import org.eclipse.jface.viewers.ICheckStateProvider;

class FieldCheckStateProvider implements ICheckStateProvider {
    final FieldSelectorPanel panel;

    FieldCheckStateProvider(final FieldSelectorPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean isChecked(final Object element) {
        final FieldInfo fieldInfo = (FieldInfo) element;
        return fieldInfo.isSelected();
    }

    @Override
    public boolean isGrayed(final Object element) {
        return false;
    }
}
