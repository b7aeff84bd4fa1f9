/*
 * Root folder node that yields one CatalogNode per catalog name from the metadata cache; it shows
 * no text or image of its own.
 */
package t3.utils.export.ui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class CatalogsFolderNode extends DbTreeNode {
    final ConnectionTree owner;

    CatalogsFolderNode(ConnectionTree owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public List loadChildren(MetadataCache metadata) {
        // Names come either from the preloaded table list or from the connection's catalog list.
        return metadata.listCatalogs()
                .stream()
                .map(catalogName -> new CatalogNode(owner, catalogName))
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
