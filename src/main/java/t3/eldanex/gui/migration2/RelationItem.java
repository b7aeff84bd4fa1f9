/*
 * Tree node for a one-to-one relation of a table. It shows the relation's dataset with the
 * one-to-one icon and, as subtitle, the join condition between that dataset and its parent
 * dataset. Its node type is the owning table, which the panel's edit action receives together with
 * the relation. A relation issue in the input's report turns its tooltip red.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.FieldMapping;
import app.utils.mongoimport.NodeState;

class RelationItem extends DatasetItemBase {
    private final NodeState sourceTable;
    final FieldMapping relation;
    final DatasetTreeInput tree;

    public RelationItem(DatasetTreeInput tree, ImportTreeNode parent, NodeState sourceTable, FieldMapping relation) {
        super(tree, parent);
        this.tree = tree;
        this.sourceTable = sourceTable;
        this.relation = relation;
    }

    @Override
    public Dataset getDataset() {
        return relation.getDataset();
    }

    @Override
    public NodeState getNodeType() {
        return sourceTable;
    }

    @Override
    public Image getIcon() {
        return IconRegistry2.getIcon(GuiIcon.OneToOne);
    }
    @Override
    public String getSubtitle() {
        return DatasetTreePanel.buildJoinCondition(relation.getDataset().getName(), relation.getParentDatasetName(), relation.getJoinConditions());
    }

    @Override
    public Color getTooltipColor() {
        if(tree.rules.hasRelationIssue(relation))
            return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
        else
            return null;
    }

}
