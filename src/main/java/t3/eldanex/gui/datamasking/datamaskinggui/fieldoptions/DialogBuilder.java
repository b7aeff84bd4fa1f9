/*
 * Collects a shell, the target masking nodes and an edit mode that defaults to EDIT; build then
 * checks the combination and creates the FieldMaskingDialog.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;

/**
 * class used for building the {@link FieldMaskingDialog} using a builder pattern.
 */
public class DialogBuilder {

    private final List<MaskingNode> nodes;
    private final Shell shell;
    private EditMode mode = EditMode.EDIT;

    public DialogBuilder(Shell shell, List<MaskingNode> nodes) {
        this.nodes = nodes;
        this.shell = shell;
    }

    public DialogBuilder(Shell shell, MaskingNode node) {
        this(shell, List.of(node));
    }

    public DialogBuilder setMode(EditMode mode) {
        this.mode = mode;
        return this;
    }

    public FieldMaskingDialog build() {
        // Bulk adding is refused: two nodes with ADD_SIBLING, or no nodes with ADD_CHILD, throw
        // here, while EDIT accepts any number of nodes.
        if (nodes.size() != 1 && mode != EditMode.EDIT) {
            throw new IllegalArgumentException("Child or sibling nodes cannot be added in bulk");
        }
        return new FieldMaskingDialog(shell, nodes, mode);
    }
}
