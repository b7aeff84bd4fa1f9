package t3.eldanex.gui.migration2;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.mongoimport.LineageIndex;
import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.RootNode;
import t3.utils.al.validation.IssueReport;

/**
 * Root row of the field tree: the documents read from the root dataset. It holds the report and
 * the lineage index that every row below shares.
 */
class UnwindListener extends ViewNode {
    final RootNode collection;

    /**
     * The report and the index go to the base class, where every row below reads them.
     */
    UnwindListener(RootNode collection, IssueReport context, LineageIndex resources) {
        super(context, resources);
        this.collection = collection;
    }

    @Override
    public List<ViewNode> getChildren() {
        return FieldTreeComposite.childrenFor(this, collection.getRootContent());
    }

    @Override
    public String getLabel() {
        return "(document)";
    }

    @Override
    public Image getImage() {
        // The icon comes from the root content, while the subtitle, tooltip and color come from
        // the root node itself.
        return FieldTreeComposite.iconFor(collection.getRootContent());
    }

    @Override
    public String getSubtitle() {
        return FieldTreeComposite.labelFor(collection);
    }

    @Override
    public String getTooltip() {
        return FieldTreeComposite.joinDescription(collection);
    }

    @Override
    public Color getColor() {
        return FieldTreeComposite.foregroundFor(collection, context);
    }

    @Override
    public NodeState getSchema() {
        return collection.getCollection();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Equal only for the same root node object; hashCode below hashes that identity to match.
        return collection == ((UnwindListener) obj).collection;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(collection);
    }
}
