/*
 * Supplies the display behaviour shared by tree nodes that stand for a dataset; subclasses only
 * supply the dataset. Text, tooltip and colours are derived from that dataset and from the owning
 * DatasetTreeInput. Its node tree decides whether the dataset is unused, and its issue report,
 * filled by buildItems before that method creates the nodes, decides the red text and accent
 * colours.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.utils.TextUtils2;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.FullTableDataset;
import app.utils.mongoimport.CustomQueryDataset;

abstract class DatasetItemBase extends ImportTreeNode {
    final DatasetTreeInput tree;

    public DatasetItemBase(DatasetTreeInput tree, ImportTreeNode parent) {
        super(tree, parent);
        this.tree = tree;
    }

    public abstract Dataset getDataset();

    @Override
    public String getDescription() {
        return getDataset().getName();
    }

    @Override
    public String getText() {
        // A full table shows its qualified name and a custom query shows its text with whitespace
        // collapsed; any other dataset type shows an empty string.
        if(getDataset() instanceof FullTableDataset) {
            return ((FullTableDataset)getDataset()).getQualifiedName();
        } else if(getDataset() instanceof CustomQueryDataset) {
            return TextUtils2.collapseWhitespace(((CustomQueryDataset)getDataset()).getQuery());
        } else {
            return "";
        }
    }

    @Override
    public String getTooltipText() {
        if(isUnused()) {
            return String.format("Dataset '%s' is currently unused and can be safely removed." +
                "\n\nYou can do so via the 'Cleanup unused datasets' action.", getDataset().getName());
        } else {
            return super.getTooltipText();
        }
    }

    @Override
    public Color getForegroundColor() {
        if(isUnused()) {
            return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
        } else {
            return super.getForegroundColor();
        }
    }

    /**
     * A dataset is unused when the node tree lists it among its unused datasets; such nodes are
     * greyed and get the cleanup tooltip.
     */
    private boolean isUnused() {
        return tree.datasets.getUnusedDatasets().contains(getDataset());
    }

    @Override
    public Color getTextColor() {
        if(tree.rules.hasIssueOn(getDataset())) {
            return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
        } else {
            return null;
        }
    }

    @Override
    public Color getAccentColor() {
        if(tree.rules.hasMarkerFor(getDataset())) {
            return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
        }
        return null;
    }
}
