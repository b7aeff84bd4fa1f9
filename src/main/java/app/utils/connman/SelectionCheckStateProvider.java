package app.utils.connman;

import org.eclipse.jface.viewers.ICheckStateProvider;

/**
 * Check states of the connection list: a connection is checked when the panel holds it among its
 * checked items, and greyed while it is dimmed (no more can be checked).
 */
class SelectionCheckStateProvider implements ICheckStateProvider {

    final ConnectionListPanel panel;

    SelectionCheckStateProvider(ConnectionListPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean isChecked(Object element) {
        // Membership uses the panel's collection, so element equality decides.
        return panel.getChecked().contains(element);
    }

    @Override
    public boolean isGrayed(Object element) {
        // Only Connection2 elements can be greyed; any other element never is.
        return element instanceof Connection2 && panel.isDimmed((Connection2) element);
    }
}
