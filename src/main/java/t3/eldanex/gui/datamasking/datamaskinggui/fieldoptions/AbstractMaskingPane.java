/*
 * Base for the option panes of masking methods. It lays itself out as a grid, adds a wrapping
 * description row and, when asked, a checkbox row that controls a warning when a field value stays
 * unchanged. Subclasses set optionKey, add their own rows, and fill the description text in
 * registerListeners. saveTo and loadFrom move only the warning flag between the checkbox and a
 * MaskedField; overriding panes call super first and then handle their own settings.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.task2.DataMaskingUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

abstract class AbstractMaskingPane extends Composite {
    protected Label description;
    /**
     * Assigned last in the constructor, after all widgets exist; listeners that fire on later user
     * actions therefore find it set.
     */
    protected final ChangeDispatcher controller;
    protected MaskingMethod optionKey;
    /**
     * Takes the loaded field's warning flag in restoreWarning and is read through isWarningShown.
     */
    boolean warningShown = false;
    /**
     * Null until createWarningCheckbox runs.
     */
    Button warnCheckbox;

    public AbstractMaskingPane(Composite host, ChangeDispatcher controller) {
        this(host, controller, false);
    }

    /**
     * When addWarningCheckbox is true, the warning row is created right after the description row
     * and before any rows a subclass adds.
     */
    protected AbstractMaskingPane(Composite host, ChangeDispatcher controller, boolean addWarningCheckbox) {
        super(host, SWT.NONE);
        setLayout(GridLayoutBuilder.create().spacing(10, 10).marginSize(0, 0).build());
        setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        // The label starts empty and right-aligned in a grabbing cell; the panes set its text in
        // registerListeners.
        DataMaskingUtils.createTechniqueSelector(this, "", (parent) -> {
            description = new Label(parent, SWT.WRAP);
            description.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.RIGHT, SWT.CENTER).build());
            return description;
        });
        if (addWarningCheckbox)
            createWarningCheckbox();
        this.controller = controller;
    }

    /**
     * The checkbox state is written only while warnCheckbox passes SwtUtils.isWidgetAlive, so a
     * pane without the warning row leaves the field's flag as it was.
     */
    protected void saveTo(MaskedField fieldInfo) {
        if (SwtUtils.isWidgetAlive(warnCheckbox))
            fieldInfo.setWarnWhenNotMasked(warnCheckbox.getSelection());
    }

    protected void loadFrom(MaskedField field) {
        restoreWarning(field);
    }

    protected abstract void registerListeners();

    protected boolean isWarningShown() {
        return warningShown;
    }

    protected void createWarningCheckbox() {
        DataMaskingUtils.createTechniqueSelector(this, "", (parent) -> {
            Composite warnCheckboxPanel = new Composite(parent, SWT.NONE);
            warnCheckboxPanel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(2).equalWidthColumns(false).build());
            warnCheckboxPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
            warnCheckbox = new Button(warnCheckboxPanel, SWT.CHECK);
            warnCheckbox.setLayoutData(LayoutDataBuilder.createDefault().indent(0, 0).alignment(SWT.LEFT, SWT.FILL).grab(false, false).build());
            // New panes default to warning on until loadFrom copies the field's own flag.
            warnCheckbox.setSelection(true);
            Label warnCheckboxLabel = new Label(warnCheckboxPanel, SWT.NONE);
            warnCheckboxLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.LEFT, SWT.FILL).grab(false, false).build());
            warnCheckboxLabel.setText("Warn when field value was not changed");
            warnCheckbox.addSelectionListener(new TypeSelectionListener(this));
            return warnCheckbox;
        });
    }

    private void restoreWarning(MaskedField field) {
        if (SwtUtils.isWidgetAlive(warnCheckbox)) {
            boolean warning = field.isWarnWhenNotMasked();
            warnCheckbox.setSelection(warning);
            this.warningShown = warning;
        }
    }
}
