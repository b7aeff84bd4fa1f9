/*
 * Stores tree view settings under "docsview.settings.tree", keyed by the query kind's prefix
 * followed by the node's key, and decodes stored values from XML into DocsTreeViewState.
 */
package app.utils.docsview;

import java.util.Optional;

import app.utils.document.ContainerNode;

public class SettingsTreeModel extends ViewSettingsStore<ContainerNode> {

    SettingsTreeModel() {
        super("docsview.settings.tree");
    }

    @Override
    protected Optional<String> lookupKey(QueryKind queryKind, ContainerNode treeNode) {
        // A node without a key produces no lookup key.
        return treeNode.getKey().map(key -> queryKind.getPrefix() + key);
    }

    protected DocsTreeViewState readState(String state) {
        return DocsTreeViewState.fromXml(state);
    }

    @Override
    protected ViewState decodeValue(String value) {
        return readState(value);
    }
}
