/*
 * Lets the user choose which server status charts the owning tab shows, with one check box and one
 * wrapped description per chart definition. The dialog keeps its own BitSet of choices. That set
 * is seeded from the owner's selectedCharts when the dialog area is built and is changed in bulk
 * by the Select All and Select None buttons. The owner's set is replaced only when OK is pressed
 * with at least one bit set, and the owner then saves its state and settings.
 */
package app.eldanex.gui.stats;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Chart selection dialog.
 * <p>
 * This dialog lists all the available charts the user can select to view in the
 * {@link ServerStatusChartsTab}.
 *
 */
class ChartSelectionDialog extends BaseDialog2 {

    /**
     * Every check box created in createDialogArea, kept so that Select All and Select None can
     * flip them together.
     */
    private List selectedButtons;

    /**
     * Working copy of the choices, indexed by chart id, kept apart from the owner's set so that
     * edits reach the owner only through okPressed.
     */
    BitSet selectedCharts;

    final ServerStatusChartsTab owner;

    /**
     * Constructor.
     *
     * @param owner  the charts tab
     * @param parent Parent shell
     */
    ChartSelectionDialog(ServerStatusChartsTab owner, Shell parent) {
        super(parent);

        this.owner = owner;

        // The size given is only an initial capacity; a BitSet grows as bits are set.
        this.selectedCharts = new BitSet(this.owner.chartDefinitions.size());
        this.selectedButtons = new ArrayList();
    }

    /**
     * Create the dialog.
     *
     * @param parent the parent composite
     * @return the control
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        container.setLayout(GridLayoutBuilder.create().build());

        container.setLayoutData(LayoutDataBuilder
                .fillDefaults()
                .grab(true, true)
                .hint(580, 500)
                .build());
        container.getShell().setText("Select Server Status Charts");

        for (Iterator i = this.owner.chartDefinitions.iterator(); i.hasNext();) {
            ChartDescriptor d = (ChartDescriptor) i.next();
            Composite row = new Composite(container, SWT.NONE);
            row.setLayout(GridLayoutBuilder.withPlatformSpacing()
                    .margins(0, 0, 0, 3)
                    .build());
            row.setLayoutData(LayoutDataBuilder
                    .fillDefaults()
                    .grab(true, false)
                    .build());

            Button button = new Button(row, SWT.CHECK);
            button.setLayoutData(LayoutDataBuilder
                    .create()
                    .grab(true, false)
                    .build());
            button.setText(d.title);
            button.addSelectionListener(
                    new ChartToggleListener(this, d, button));

            Label description = new Label(row, SWT.WRAP);
            description.setLayoutData(LayoutDataBuilder
                    .fillDefaults()
                    .grab(true, false)
                    .indent(16, 0)
                    .build());
            description.setText(d.description);

            // update selections

            boolean selected = this.owner.selectedCharts.contains(d.id);
            button.setSelection(selected);
            // Seeds both the check box and the working BitSet from the owner's current selection,
            // so the dialog opens showing the charts already chosen.
            this.selectedCharts.set(d.id, selected);

            // save the button

            this.selectedButtons.add(button);
        }

        container.pack();

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayoutData(LayoutDataBuilder
                .fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());

        createButton(parent, IDialogConstants.SELECT_ALL_ID, "Select All", false);
        createButton(parent, IDialogConstants.DESELECT_ALL_ID, "Select None", false);

        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(LayoutDataBuilder
                .fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());

        // make room for the spacer label in the dialog's button bar.

        GridLayout layout = (GridLayout) parent.getLayout();
        // JFace's createButton adds a grid column for each button it makes, but a plain Label does
        // not, so one column is added here for the spacer. Unequal column widths let the spacer
        // take the spare width, which pushes the OK and Cancel buttons added next to the right.
        ++layout.numColumns;
        layout.makeColumnsEqualWidth = false;
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.SELECT_ALL_ID) {
            for (Button b : (List<Button>) this.selectedButtons) {
                b.setSelection(true);
            }
            // Marks every index from 0 to size minus one; with 4 definitions, bits 0 to 3 are set.
            for (int i = 0; i < this.owner.chartDefinitions.size(); i++) {
                this.selectedCharts.set(i);
            }
        } else if (buttonId == IDialogConstants.DESELECT_ALL_ID) {
            for (Button b : (List<Button>) this.selectedButtons) {
                b.setSelection(false);
            }
            this.selectedCharts.clear();
        }
        super.buttonPressed(buttonId);
    }

    @Override
    protected void okPressed() {
        // Returning before super.okPressed keeps the dialog open after the error, so the user can
        // still tick a chart.
        if (this.selectedCharts.cardinality() == 0) {
            MessageDialogs.showError(getShell(), "Invalid Selection",
                    "At least one chart must be selected.");
            return;
        }

        // Clearing first makes this a full replacement: with bits 1 and 3 set out of 4
        // definitions, the owner's set ends as exactly {1, 3}.
        this.owner.selectedCharts.clear();
        for (int i = 0; i < this.owner.chartDefinitions.size(); i++) {
            if (selectedCharts.get(i)) {
                this.owner.selectedCharts.add(i);
            }
        }

        // Both saves run after the owner's set is rebuilt, so they record the new choices.
        this.owner.saveOwnState();
        this.owner.saveSettings();

        super.okPressed();
    }
}
