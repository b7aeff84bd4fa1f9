/*
 * Tree node for one catalog whose children are one CatalogSchemaNode per schema name the metadata
 * cache lists in that catalog, each carrying the catalog name so deeper levels stay scoped to it.
 */
package t3.utils.export.ui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class CatalogNode extends DbTreeNode {
    private final String catalogName;
    final ConnectionTree owner;

    public CatalogNode(ConnectionTree owner, String catalogName) {
        super(owner);
        this.owner = owner;
        this.catalogName = catalogName;
    }

    @Override
    public String getText() {
        return catalogName;
    }

    @Override
    public List loadChildren(MetadataCache metadata) {
        // Order and duplicates follow listSchemasIn, which keeps first-seen order without sorting.
        return metadata.listSchemasIn(catalogName).stream()
                .map(schemaName -> new CatalogSchemaNode(owner, catalogName, schemaName))
                .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return ConnectionTree.databaseIcon.get();
    }
}
