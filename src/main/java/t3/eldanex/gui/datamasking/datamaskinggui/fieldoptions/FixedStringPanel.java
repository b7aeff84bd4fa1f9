/*
 * Editor pane for the technique that replaces a whole string with one fixed value, held in a
 * single text field that starts with MaskingDefaults.filterText. saveTo copies the field's current
 * text into the SubstitutionStringInfo stored under MASK_ENTIRE_STRING_BY_FIXED_VALUE, loadFrom
 * copies it back, and registerListeners makes every text change dispatch METHOD_UPDATE so the
 * preview follows typing.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.task2.DataMaskingUtils;
import app.utils.AppInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionStringInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;
import t3.utils.widgets.LayoutDataBuilder;

class FixedStringPanel extends AbstractMaskingEditor {
    Text fixedStringText;

    /**
     *
     * @param parent the parent panel on which this panel will be rendered
     * @param controller the application controller, passed to this panel to send events to
     */
    public FixedStringPanel(Composite parent, ChangeDispatcher controller) {
        super(parent, controller, false);
        // This is the key saveTo names directly, while loadFrom goes through optionKey, so both
        // reach the same SubstitutionStringInfo.
        optionKey = MaskingMethod.MASK_ENTIRE_STRING_BY_FIXED_VALUE;

        //render the fixed-string technique specific widgets
        DataMaskingUtils.createTechniqueSelector(this, "New fixed string:", parent1 -> {
            fixedStringText = new Text(parent1, SWT.BORDER);
            fixedStringText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
            fixedStringText.addFocusListener(new ResetBlankFixedStringListener(this));
            fixedStringText.setText(MaskingDefaults.filterText);
            return fixedStringText;
        });
    }

    @Override
    protected void saveTo(MaskedField output) {
        super.saveTo(output);
        SubstitutionStringInfo substitutionStringInfo = (SubstitutionStringInfo) output.getConfiguration().get(MaskingMethod.MASK_ENTIRE_STRING_BY_FIXED_VALUE);
        // The text is stored exactly as typed, so an empty field saves an empty substitution
        // string, as the description tells the user.
        substitutionStringInfo.setSubstitutionStringValue(getSubstitutionStringValue() );
    }

    @Override
    protected void loadFrom(MaskedField source) {
        super.loadFrom(source);
        SubstitutionStringInfo substitutionStringInfo = (SubstitutionStringInfo) source.getConfiguration().get(optionKey);
        // setText fires SWT modify events, so if registerListeners has already run, loading also
        // dispatches METHOD_UPDATE.
        fixedStringText.setText(substitutionStringInfo.getSubstitutionStringValue());
    }

    @Override
    protected void registerListeners() {
        // Fires on every keystroke rather than on focus loss, with no payload.
        fixedStringText.addModifyListener(e -> controller.dispatch(UpdateEventType.METHOD_UPDATE, null));
        description.setText(
                "This method replaces the field value with a fixed string. " +
                        "If left empty, " + AppInfo.getName() + " will replace the value with an empty string.");
    }

    public String getSubstitutionStringValue() {
        return fixedStringText.getText();
    }
}
