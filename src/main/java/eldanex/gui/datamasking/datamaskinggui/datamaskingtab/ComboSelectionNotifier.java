/*
 * Forwards the FilterOption picked in a MaskingEditorPanel's type combo to one ConfigNode, if one
 * was given.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;
import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class ComboSelectionNotifier extends SelectionAdapter {
    final ConfigNode listener;
    final MaskingEditorPanel controller;
    ComboSelectionNotifier(MaskingEditorPanel controller, ConfigNode listener) {
        this.controller = controller;
        this.listener = listener;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Combo position must match the FilterOption ordinal; for example index 1 selects the
        // second declared constant, while no selection (-1) yields an empty list and the exception
        // below.
        var selected = EnumSet.allOf(FilterOption.class).stream()
                             .filter(o -> o.ordinal() == controller.typeCombo.getSelectionIndex())
                             .collect(Collectors.toList());
        if (selected.size() != 1) throw new IllegalStateException("Invalid combo selection");
        try {
            // A null listener makes the selection a no-op; errors raised by the setter are logged
            // and swallowed rather than passed back to SWT.
            if (listener != null) listener.setFilterOption(selected.get(0));
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
