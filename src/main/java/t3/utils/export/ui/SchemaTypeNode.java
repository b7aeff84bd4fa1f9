/*
 * Folder node for one table type within a schema, and optionally a catalog, that lists a TableNode
 * per matching table and shows the type name with a folder icon.
 */
package t3.utils.export.ui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class SchemaTypeNode extends DbTreeNode {
    private final String catalogName;
    private final String schemaName;
    final String typeName;
    final ConnectionTree owner;

    public SchemaTypeNode(ConnectionTree owner, String catalogName, String schemaName, String typeName) {
        super(owner);
        this.owner = owner;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.typeName = typeName;
    }

    @Override
    public String getText() {
        return typeName;
    }

    @Override
    public List loadChildren(MetadataCache metadata) {
        // A null catalog or schema is passed straight to listTables, where it places no
        // restriction on that field; with a preloaded table list a null typeName does the same.
        return metadata.listTables(catalogName, schemaName, typeName).stream()
                .map(table -> new TableNode(owner, table))
                .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return ConnectionTree.folderIcon.get();
    }
}
