/*
 * MessageDialog that takes the parent shell's icons and lays out its buttons so that the
 * discard-all button comes first, followed by an empty spacer cell. The other buttons follow in an
 * order that depends on the platform. Each button's id stays its index in the original label
 * array, so the value the dialog returns still maps to the caller's labels.
 */
package t3.utils.gui.dialogs;

import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.widgets.SwtUtils;

public class DiscardChangesDialog extends MessageDialog {

    public DiscardChangesDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
                                int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
                defaultIndex);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The dialog's window icons are copied from the parent shell.
        SwtUtils.copyShellImages(getParentShell(), newShell);
    }

    protected void createButtonsForButtonBar(Composite parent) {
        String[] labels = getButtonLabels();
        int defaultButtonIdx = getDefaultButtonIndex();
        // The labels must contain the discard-all text. Otherwise indexOf yields -1 and labels[-1]
        // throws ArrayIndexOutOfBoundsException.
        int discardAllIdx = ArrayUtils.indexOf(labels, UnsavedChangesChoice.DISCARD_ALL.getButtonText());

        createButton(parent, discardAllIdx, labels[discardAllIdx], false);
        // empty spacer label between the discard-all button and the others
        ((GridLayout) parent.getLayout()).numColumns++;
        // JFace createButton raises numColumns for each button, but a plain Label does not, which
        // is why numColumns was raised by hand just above.
        new Label(parent, SWT.NONE).setText("");

        String[] labelsToLeft = ArrayUtils.remove(labels, discardAllIdx);
        // The remaining buttons run in ascending order on Windows and descending elsewhere. Their
        // ids are indices in labels. With discard-all at 1, the label at 2 in labels keeps id
        // 2.
        List<Integer> sequence = IntStream.range(0, labelsToLeft.length)
                .boxed()
                .sorted(Platform2.isWindows() ? Comparator.naturalOrder() : Comparator.reverseOrder())
                .toList();

        for (int index : sequence) {
            // With four labels and discard-all at 1, the indices 0, 1 and 2 become ids 0, 2 and 3.
            // Off Windows they are created as 3, 2, 0.
            int id = index < discardAllIdx ? index : index + 1;
            // The default flag compares the restored id, not the reduced index, with the caller's
            // default index.
            createButton(parent, id, labelsToLeft[index], id == defaultButtonIdx);
        }
    }
}
