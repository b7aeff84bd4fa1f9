/*
 * Root folder node with one SchemaNode per schema name from the metadata cache, in sorted order;
 * it shows no text or image of its own.
 */
package t3.utils.export.ui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class SchemasFolderNode extends DbTreeNode {
    final ConnectionTree owner;

    /**
     * ConnectionTree.createRootNode builds this as the root for Postgres, Oracle and DB2
     * connections.
     */
    SchemasFolderNode(ConnectionTree owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public List loadChildren(MetadataCache metadata) {
        return metadata.listSchemas()
                .stream()
                .map(schemaName -> new SchemaNode(owner, schemaName))
                .collect(Collectors.toList());
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public Image getImage() {
        return null;
    }
}
