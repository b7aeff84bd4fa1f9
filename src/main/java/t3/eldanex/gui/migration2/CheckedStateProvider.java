package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ICheckStateProvider;

import app.utils.mongoimport.ImportConfig;

/**
 * Delegates logic for indicating whether entries in a view are checked/unchecked to
 * their wrapped model objects.
 *
 */
class CheckedStateProvider implements ICheckStateProvider {
    final MigrationFromSqlTab context;
    final MigrationMainTab view;

    CheckedStateProvider(MigrationMainTab view, MigrationFromSqlTab context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public boolean isChecked(Object element) {
        // Elements must be ImportConfig instances. Anything else makes this cast throw
        // ClassCastException.
        final ImportConfig config = (ImportConfig)element;
        return config.isIncludedInJob();
    }

    @Override
    public boolean isGrayed(Object element) {
        // Entries are never grayed, so each one is simply checked or unchecked.
        return false;
    }
}
