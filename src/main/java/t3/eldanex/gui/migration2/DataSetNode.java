/*
 * Tree node for a collection in the import tree, backed by a NodeState whose main dataset it
 * exposes as its dataset. Its subtitle shows the join condition when the state has join
 * conditions. Its tooltip turns red only when the state has a parent dataset and the tree's rules
 * report a check for it.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.NodeState;

class DataSetNode extends DatasetItemBase {

	private final NodeState collection;
	final DatasetTreeInput tree;

	public DataSetNode(DatasetTreeInput tree, ImportTreeNode parent, NodeState collection) {
		super(tree, parent);
		this.tree = tree;
		this.collection = collection;
	}

	@Override
	public Dataset getDataset() {
		return collection.getMainDataset();
	}

	@Override
	public NodeState getNodeType() {
		return collection;
	}

	@Override
	public Image getIcon() {
		return IconRegistry2.getIcon(GuiIcon.MainDataSet);
	}

	@Override
	public String getSubtitle() {
		if(collection.getJoinConditions() == null) {
			return super.getSubtitle();
		}else {
			return DatasetTreePanel.buildJoinCondition(
					collection.getMainDataset().getName(),
					collection.getParentDatasetName(),
					collection.getJoinConditions());
		}
	}

	@Override
	public Color getTooltipColor() {
		// This is checked first, so a state with no parent dataset never gets a coloured tooltip,
		// whatever the rules say.
		if(collection.getParentDatasetName() == null) {
			return null;
		}
		if(this.tree.rules.hasCheckFor(collection)) {
			return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		}else {
			return null;
		}
	}
}
