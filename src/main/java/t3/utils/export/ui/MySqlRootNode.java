/*
 * Root node of the connection tree, with no text or image. Its children are one ResolvedReference
 * per catalog listed by the metadata cache, loaded lazily through DbTreeNode.
 */
package t3.utils.export.ui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * Root node listing the catalogs of a connection.
 */
class MySqlRootNode extends DbTreeNode {
    final ConnectionTree tree;

    MySqlRootNode(ConnectionTree tree) {
        super(tree);
        this.tree = tree;
    }

    @Override
    public List loadChildren(MetadataCache metadata) {
        // Each catalog becomes a ResolvedReference, which later loads that catalog's table types
        // with a null schema.
        return metadata.listCatalogs().stream().map(c -> new ResolvedReference(this.tree, c)).collect(Collectors.toList());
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
