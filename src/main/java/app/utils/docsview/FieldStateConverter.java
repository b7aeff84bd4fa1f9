/*
 * Stores and restores two parts of a DocsTreeViewState as XStream nodes: the key sort order and
 * the expanded paths for each node id. writeField and readField cast their argument and pass it to
 * writeDocumentState and readDocumentState. The reader is called with the name of the node it is
 * standing on, and it consumes only the nodes it recognises. The writer produces one
 * currentKeyOrder node, then one documentExpanded node per map key, each holding nodeId and a
 * paths list.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.LinkedHashSet;

import app.utils.XStreamFieldConverter;

public class FieldStateConverter implements XStreamFieldConverter {

    public static final Integer CONVERTER_VERSION = 1;

    /**
     * Protected, so instances can only be created from this package or from subclasses.
     */
    protected FieldStateConverter() {

    }

    /**
     * Returns true once a documentExpanded node has been read; every other node name,
     * currentKeyOrder included, returns false.
     */
    public boolean readDocumentState(final DocsTreeViewState target, final String currentNodeName, final HierarchicalStreamReader r,
            final UnmarshallingContext context) {
        if (currentNodeName.equals("currentKeyOrder")) {
            target.sortOrder = (KeyOrder) context.convertAnother(target, KeyOrder.class);
        }
        if (currentNodeName.equals("documentExpanded")) {
            // Stays null until a nodeId child is read, and an entry without an id is dropped at
            // the check below.
            Integer nodeId = null;
            // The set keeps paths in file order and drops a repeated path, so two identical
            // expandedPath nodes become one entry.
            LinkedHashSet<String> paths = new LinkedHashSet<>();
            // Each moveDown is paired with a moveUp, so the reader ends back at the
            // documentExpanded level; children with other names are passed over.
            while (r.hasMoreChildren()) {
                r.moveDown();
                switch (r.getNodeName()) {
                    case "nodeId":
                        nodeId = (Integer) context.convertAnother(target, Integer.class);
                        break;
                    case "paths":
                        while (r.hasMoreChildren()) {
                            r.moveDown();
                            switch (r.getNodeName()) {
                                case "expandedPath":
                                    String expandedPath = (String) context.convertAnother(target, String.class);
                                    paths.add(expandedPath);
                                    break;
                            }
                            r.moveUp();
                        }
                        break;
                }
                r.moveUp();
            }
            if (nodeId != null) {
                target.expandedPaths.put(nodeId, paths);
            }
            return true;
        }
        return false;
    }

    /**
     * For example, key 3 mapped to paths a and b produces nodeId "3" followed by a paths node with
     * two expandedPath children.
     */
    public void writeDocumentState(final DocsTreeViewState source, final HierarchicalStreamWriter w, final MarshallingContext context) {
        if (source.sortOrder != null) {
            w.startNode("currentKeyOrder");
            context.convertAnother(source.sortOrder);
            w.endNode();
        }
        if (source.expandedPaths != null) {
            for (Object nodeId : source.expandedPaths.keySet()) {
                w.startNode("documentExpanded");
                {
                    w.startNode("nodeId");
                    // The id is written as text, and readDocumentState converts it back with
                    // Integer.class.
                    context.convertAnother(String.valueOf(nodeId));
                    w.endNode();
                    w.startNode("paths");
                    for (String path : (java.util.Collection<String>) source.expandedPaths.get(nodeId)) {
                        w.startNode("expandedPath");
                        context.convertAnother(path);
                        w.endNode();
                    }
                    w.endNode();
                }
                w.endNode();
            }
        }
    }

    @Override
    public void writeField(final Object source, final HierarchicalStreamWriter w, final MarshallingContext context) {
        writeDocumentState((DocsTreeViewState) source, w, context);
    }

    @Override
    public boolean readField(final Object target, final String currentNodeName, final HierarchicalStreamReader r,
            final UnmarshallingContext context) {
        return readDocumentState((DocsTreeViewState) target, currentNodeName, r, context);
    }
}
