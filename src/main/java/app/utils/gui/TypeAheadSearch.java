/*
 * Adds type-ahead completion to a control. On a letter key press, it builds a query from the text
 * before the selection start plus the typed character. For each item starting with that query, it
 * writes the item into the control and selects the part not yet typed. Matching ignores case when
 * active is true. The listener is added during construction unless attach is false, and attach and
 * detach add or remove it later.
 */
package app.utils.gui;

import static t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public class TypeAheadSearch {
    protected Listener keyListener;
    protected Control control;
    protected ControlAccessor accessor;
    protected String[] items;
    /**
     * Items lowercased when active is true, otherwise as given; same order as the constructor's
     * items array.
     */
    protected String[] lowerCaseItems;
    protected boolean active;

    public TypeAheadSearch(Control control, ControlAccessor accessor, String[] items) {
        this(control, accessor, items, true);
    }

    public TypeAheadSearch(Control control, ControlAccessor accessor, String[] items, boolean active) {
        this(control, accessor, items, active, true);
    }

    public TypeAheadSearch(Control control, ControlAccessor accessor, String[] items, boolean active, boolean attach) {
        this.control = control;
        int len = items.length;
        lowerCaseItems = new String[len];
        for (int i = 0; i < len; i++) {
            lowerCaseItems[i] = active ? items[i].toLowerCase() : items[i];
        }

        keyListener = e -> {
            if (e.type != SWT.KeyDown) {
                return;
            }

            // A key whose modifier mask is exactly MOD1 is not treated as search input, but with
            // Shift held as well it is.
            if (isSearchChar(e.character) && e.stateMask != SWT.MOD1) {
                String t = accessor.getControlText(control);
                // Example: text "Monday" with selection starting at 3 and typed 'd' gives "Mond";
                // the min keeps a selection start beyond the text length in range.
                String q = t.substring(0, Math.min(accessor.getControlSize(control).x, t.length())) + e.character;
                if (active) {
                    q = q.toLowerCase();
                }

                // The loop has no break, so when several items match, the last one stays in the
                // control; with "Apple" and "Apricot", the query "ap" leaves "Apricot" with
                // offsets 2 to 7 ("ricot") selected.
                for (int i = 0; i < len; i++) {
                    if (lowerCaseItems[i].startsWith(q)) {
                        accessor.setControlText(control, items[i]);
                        accessor.setControlSize(control, Math.min(q.length(), items[i].length()), items[i].length());
                        // Cancelling the key event stops the typed character from being inserted
                        // on top of the completion.
                        e.doit = false;
                    }
                }
            }
        };

        if (attach) {
            attach();
        }
    }

    /**
     * Only letters trigger completion; subclasses can override this to accept other characters.
     */
    protected boolean isSearchChar(final char itemsChar) {
        return Character.isLetter(itemsChar);
    }

    public void attach() {
        // SWT keeps one registration per call, so each attach should be paired with one detach.
        control.addListener(SWT.KeyDown, keyListener);
    }

    public void detach() {
        // Removal is skipped when the control is null or already disposed.
        if (!isWidgetDisposedOrNull(control)) {
            control.removeListener(SWT.KeyDown, keyListener);
        }
    }
}
