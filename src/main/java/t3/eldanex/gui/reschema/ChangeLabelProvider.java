/*
 * Supplies the text for a tree column that shows the planned type change of each schema element:
 * blank for a RootNode, "No change" or "Change to" plus the type's description for a FieldNode,
 * and a fixed integer label for any other element.
 */
package t3.eldanex.gui.reschema;

import app.utils.docsview.ColumnImageProvider;
import app.utils.document.FieldType;
import t3.eldanex.gui.schema.tree.FieldNode;
import t3.eldanex.gui.schema.tree.RootNode;

class ChangeLabelProvider
extends ColumnImageProvider {
    final ReschemaPanel panel;

    ChangeLabelProvider(ReschemaPanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof RootNode) {
            return "";
        }
        if (element instanceof FieldNode) {
            FieldNode field = (FieldNode)element;
            return field.getFieldType().equals(FieldType.UNKNOWN) ? "No change" : "Change to " + field.getFieldType().getDescription();
        }
        return "Integer (auto-generated)";
    }
}
