/*
 * Tree node for a catalog that has no schema level. It shows the catalog name with the database
 * icon. Its children are SchemaTypeNodes for the table types that the metadata cache lists for the
 * catalog with a null schema.
 */
package t3.utils.export.ui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * Catalog node without schemas; its children are the catalog's table types.
 */
class ResolvedReference extends DbTreeNode {
    private final String catalogName;
    final ConnectionTree tree;

    public ResolvedReference(ConnectionTree tree, String catalogName) {
        super(tree);
        this.tree = tree;
        this.catalogName = catalogName;
    }

    @Override
    public String getText() {
        return this.catalogName;
    }

    @Override
    public List loadChildren(MetadataCache metadata) {
        // The same null schema goes to listTypes and to each child, so every child keeps the
        // catalog and schema pair used for this listing.
        return metadata.listTypes(this.catalogName, null).stream().map(tn -> new SchemaTypeNode(this.tree, this.catalogName, /* schema */ null, tn)).collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return ConnectionTree.databaseIcon.get();
    }
}
