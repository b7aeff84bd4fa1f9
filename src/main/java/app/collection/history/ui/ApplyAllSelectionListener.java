package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SwtUtils;

/**
 * A selection listener which updates the state of the "apply
 * all" radio button (along with associated controls)
 * when a new selection is made.
 *
 * @see SelectionAdapter
 *
 */
class ApplyAllSelectionListener extends SelectionAdapter {

    /**
     * The button used to indicate that we should
     * apply to all.
     */
    final Button applyAllButton;

    /**
     * The button used to indicate that we should
     * decide one by one.
     */
    final Button oneByOneButton;

    /**
     * The panel whose controls are disabled when
     * "apply to all" is chosen.
     */
    final Composite panel;

    /**
     * The UI dialog owning the controls.
     */
    final ResolveConflictsDialog settings;

    /**
     * Creates a new instance with the application data.
     *
     * @param settings The owning dialog.
     * @param applyAllButton The "apply to all" button.
     * @param oneByOneButton The "one by one" button.
     * @param panel The panel to disable.
     */
    ApplyAllSelectionListener(final ResolveConflictsDialog settings,
                              final Button applyAllButton,
                              final Button oneByOneButton,
                              final Composite panel) {
        this.settings = settings;
        this.applyAllButton = applyAllButton;
        this.oneByOneButton = oneByOneButton;
        this.panel = panel;

    }

    /**
     * @see SelectionAdapter#widgetSelected(SelectionEvent)
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {

        // Only a click that leaves "apply to all" selected changes anything. Deselecting it leaves
        // the mode, the combo and the panel as they were.
        if (applyAllButton.getSelection()) {
            settings.mode = ApplyMode.APPLY_TO_ALL;
            // Radio buttons in separate parents are not grouped automatically, so the "one by one"
            // button is cleared here by hand.
            oneByOneButton.setSelection(false);
            // The strategy combo is enabled so one strategy can be picked for all items, while the
            // per-item panel is disabled, children included.
            settings.strategyCombo.setEnabled(true);
            SwtUtils.setEnabledRecursive(panel, false);
        }

    }

}
