/*
 * Tree node for an empty object value, with a fixed label. It takes its schema from its parent,
 * which the parent constructor requires to be non-null.
 */
package t3.eldanex.gui.migration2;

import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.ObjectNode;

class TypeNode extends ViewNode {
    final private ObjectNode descriptor;

    public TypeNode(ViewNode parent, ObjectNode descriptor) {
        super(parent);
        this.descriptor = descriptor;
    }

    public ObjectNode getDescriptor() {
        return descriptor;
    }

    @Override
    public String getLabel() {
        return "(empty object)";
    }

    @Override
    public NodeState getSchema() {
        return getParent().getSchema();
    }
}
