/*
 * Edits a cell in the color column by opening a popup menu of color choices. Each preset becomes a
 * check item handled by PresetSelectionListener, and a trailing Custom item hands off to
 * CustomColorListener's color dialog. Both listeners change the ColorRow directly and refresh the
 * owner's table.
 */
package t3.utils.gui.color;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.widgets.BaseEditingSupport;

class ColorCellEditor extends BaseEditingSupport {
    final ColorSchemeEditor owner;
    final Composite parentComposite;

    ColorCellEditor(ColorSchemeEditor owner, ColumnViewer viewer, Composite composite) {
        super(viewer);
        this.owner = owner;
        this.parentComposite = composite;
    }

    @Override
    protected void prepareEditor(Object element) {
        if (element instanceof ColorRow) {
            ColorRow colorRow = (ColorRow) element;

            Menu menu = new Menu(parentComposite.getShell(), SWT.POP_UP);

            for (ColorPreset colorPreset : ColorPreset.values()) {
                MenuItem item = new MenuItem(menu, SWT.CHECK);

                item.setImage(colorPreset.getIcon());
                item.setText(colorPreset.getDescription());

                // Only the preset equal to the row's current option is checked. A CustomColor is
                // not a ColorPreset, so no preset is ticked for it.
                item.setSelection(colorRow.getOption().equals(colorPreset));

                item.addSelectionListener(new PresetSelectionListener(this, element, colorPreset));
            }

            // Add a separator and a "Custom" option with a color picker.
            new MenuItem(menu, SWT.SEPARATOR);

            MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setImage(owner.colorPickerIcon);
            item.setText("Custom");
            // Ticked when the row holds a non-preset option, which among the shown types means a
            // CustomColor.
            item.setSelection(colorRow.getOption().isPreset() ? false : true);
            item.addSelectionListener(new CustomColorListener(this, element));
            // Showing the menu is the whole edit here; the row changes later, when one of the item
            // listeners fires.
            menu.setVisible(true);
        }
    }

}
