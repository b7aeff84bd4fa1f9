/*
 * Editor pane for the technique that replaces a field's values with a fixed boolean. The
 * constructor builds a true and a false radio and preselects one from MaskingDefaults.active,
 * matching the initial booleanValue; FalseButtonSelectionListener recomputes booleanValue on
 * selection. saveTo and loadFrom move that value between the pane and the BooleanSubstitutionInfo
 * kept in a MaskedField's configuration, and registerListeners adds the update listeners and the
 * description once the widgets exist.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.task2.DataMaskingUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.BooleanSubstitutionInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class BooleanSubstitutionPanel extends AbstractMaskingPane {
    Button trueButton;
    Button falseButton;
    /**
     * The value saveTo writes; it is changed by the button listeners and by loadFrom, never read
     * back from the radios.
     */
    boolean booleanValue;

    /**
     *
     * @param parent Parent panel on which this panel will be rendered
     * @param controller the application controller, passed to this panel to send events to
     */
    public BooleanSubstitutionPanel(Composite parent, ChangeDispatcher controller)
    {
        super(parent, controller);

        //initial config
        optionKey = MaskingMethod.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE;
        booleanValue = MaskingDefaults.active;

        //render the boolean substitution technique specific widgets
        DataMaskingUtils.createTechniqueSelector(this, "New boolean value:", parent1 -> {
            Composite booleanSelectionContainer = new Composite(parent1, SWT.NONE);
            // Two equal-width columns put the true and false radios side by side in one row.
            booleanSelectionContainer.setLayout(GridLayoutBuilder.create().equalWidthColumns(true).columns(2).build());
            booleanSelectionContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

            trueButton = new Button(booleanSelectionContainer, SWT.RADIO);
            trueButton.setText("true");

            trueButton.addSelectionListener(new StateToggleListener(this));

            falseButton = new Button(booleanSelectionContainer, SWT.RADIO);
            falseButton.setText("false");

            falseButton.addSelectionListener(new FalseButtonSelectionListener(this));

            return booleanSelectionContainer;
        });

        // Preselect the radio matching the default so the display agrees with booleanValue before
        // any user input.
        if(MaskingDefaults.active) trueButton.setSelection(true);
        else falseButton.setSelection(true);
    }

    //technique-specific saving functionality
    @Override
    protected void saveTo(MaskedField output) {
        super.saveTo(output);
        // The cast expects the configuration to map this method to a BooleanSubstitutionInfo; any
        // other type throws ClassCastException.
        BooleanSubstitutionInfo booleanConfig = (BooleanSubstitutionInfo) output.getConfiguration().get(MaskingMethod.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE);
        booleanConfig.setBooleanSubstitutionVal(booleanValue);
    }

    @Override
    protected void loadFrom(MaskedField source) {
        super.loadFrom(source);
        booleanValue = ((BooleanSubstitutionInfo)source.getConfiguration().get(optionKey)).getBooleanSubstitutionVal();
        // Both radios are set explicitly because setSelection on an SWT radio neither clears its
        // siblings nor fires selection events, so the listeners do not run here.
        if(booleanValue) {
            trueButton.setSelection(true);
            falseButton.setSelection(false);
        } else {
            falseButton.setSelection(true);
            trueButton.setSelection(false);
        }
    }

    @Override
    protected void registerListeners() {
        trueButton.addSelectionListener(new MethodUpdateSelectionListener(this));

        falseButton.addSelectionListener(new MethodUpdateSelectionAdapter(this));
        description.setText("This method substitutes the field values with the specified boolean.");
        // Relayout so the description label is sized to its new text.
        layout();
    }
}
