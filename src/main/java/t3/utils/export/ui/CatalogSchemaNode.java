/*
 * Tree node for one schema inside a catalog. It shows the schema name with the layered icon. When
 * its children are requested, it asks the metadata cache for that catalog and schema's table types
 * and creates one SchemaTypeNode per type.
 */
package t3.utils.export.ui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * Schema node inside a catalog; its children are the schema's table types.
 */

class CatalogSchemaNode extends DbTreeNode {
    private final String catalog;
    private final String schema;
    final ConnectionTree tree;

    public CatalogSchemaNode(ConnectionTree tree, String catalog, String schema) {
        super(tree);
        this.tree = tree;
        this.catalog = catalog;
        this.schema = schema;
    }

    @Override
    public String getText() {
        return this.schema;
    }

    @Override
    public List loadChildren(MetadataCache metadata) {
        // DbTreeNode.getFuture calls this at most once per node and caches the list; type and text
        // filtering happen there, not here.
        return metadata.listTypes(this.catalog, this.schema).stream().map(t -> new SchemaTypeNode(this.tree, this.catalog, this.schema, t)).collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return ConnectionTree.layeredIcon.get();
    }
}
