package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * "Source" column of the import dialog: the tool the connection was found in; empty for
 * connections pasted or read from a file.
 */
class ImportSourceLabelProvider extends ColumnLabelProvider {
    final ImportDialog owner;

    ImportSourceLabelProvider(ImportDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof Connection2)) {
            return "";
        }
        final ConnectionProvider provider = ((Connection2) element).getProvider();
        // Other elements and connections without a provider show empty text rather than null.
        return provider == null ? "" : provider.getImplementationName();
    }
}
