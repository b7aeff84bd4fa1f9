/*
 * Tree node for a one-to-many relation: its type comes from the relation, its icon is the
 * one-to-many icon, and its children are collected from the tree input.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import app.utils.mongoimport.DatasetNode;
import app.utils.mongoimport.NodeState;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class OneToManyNode extends ImportTreeNode {
    final DatasetNode relation;
    final DatasetTreeInput tree;

    @Override
    public NodeState getNodeType() {
        return relation.getCollection();
    }

    public OneToManyNode(DatasetTreeInput dataView, ImportTreeNode parent, DatasetNode relation) {
        super(dataView, parent);
        this.tree = dataView;
        this.relation = relation;
    }

    @Override
    public List getChildren() {
        // Nothing is cached: each call asks the tree input to build the child list again.
        return tree.collectItems(this, relation);
    }

    @Override
    public Image getIcon() {
        return IconRegistry2.getIcon(GuiIcon.OneToMany);
    }
}
