/*
 * Editor provider that never permits editing; each edit check scrolls the column pair right and
 * then returns false.
 */
package t3.utils.columns;

class EditGuard implements CellEditorProvider {
    final CollapsibleColumns pair;

    EditGuard(CollapsibleColumns pair) {
        this.pair = pair;
    }

    @Override
    public boolean canEdit(Object element) {
        pair.scrollRight();
        return false;
    }
}
