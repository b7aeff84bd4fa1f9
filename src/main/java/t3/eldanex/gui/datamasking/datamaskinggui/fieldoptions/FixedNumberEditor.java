/*
 * Builds the editor that replaces a whole numeric value with one number typed into a single text
 * field. The text is parsed as a double, with MaskingDefaults.ratio as the fallback. saveTo and
 * loadFrom move the value to and from NumericSubstitutionInfo, and each edit dispatches
 * METHOD_UPDATE.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.NumericSubstitutionInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;
import app.task2.DataMaskingUtils;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * @see MaskingMethod#SUBSTITUTE_ENTIRE_NUMERIC_VALUE
 */
class FixedNumberEditor extends AbstractMaskingEditor {
	Text numberText;

	public FixedNumberEditor(Composite parent, ChangeDispatcher ctr) {
		super(parent, ctr, false);
		this.optionKey = MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE;

		DataMaskingUtils.createTechniqueSelector(this, "New fixed number:", cell -> {
			numberText = new Text(cell, SWT.BORDER);
			numberText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
			// accept only digits and the decimal point
			numberText.addVerifyListener(e -> {
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (char ch : chars) {
					// Digits and '.' pass, so "1.2.3" can be typed; the minus sign is rejected, so
					// negatives cannot be typed.
					if (('0' <= ch && ch <= '9') || ch == '.')
						continue;
					e.doit = false;
					return;
				}
			});
			numberText.addFocusListener(new DoubleTextFocusListener(this));
			double ratio = MaskingDefaults.ratio;
			// Whole values display without a fraction: 5.0 shows as "5" and 2.5 shows as "2.5".
			if (ratio == Math.floor(ratio))
				numberText.setText(Integer.toString((int) ratio));
			else
				numberText.setText(Double.toString(ratio));
			return numberText;
		});

	}

	public double getNumericSubstitutionValue() {
		String text = numberText.getText();
		if (StringUtils.isBlank(text))
			return MaskingDefaults.ratio;
		try {
			return Double.parseDouble(text);
		} catch (Exception e) {
			numberText.setText(Double.toString(MaskingDefaults.ratio));
			return MaskingDefaults.ratio;
		}
	}

	@Override
	protected void saveTo(MaskedField coll) {
		super.saveTo(coll);
		((NumericSubstitutionInfo) coll.getConfiguration().get(MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE))
		    .setNumericSubstitutionValue(getNumericSubstitutionValue());
	}
	
	@Override
	protected void loadFrom(MaskedField coll) {
		super.loadFrom(coll);
		NumericSubstitutionInfo prop = (NumericSubstitutionInfo) coll.getConfiguration().get(this.optionKey);
		double ratio = prop.getNumericSubstitutionValue();
		// Uses the same whole-number display rule as the constructor.
		if (ratio == Math.floor(ratio))
			numberText.setText(Integer.toString((int) ratio));
		else
			numberText.setText(Double.toString(ratio));
	}

	@Override
	protected void registerListeners() {
		numberText.addModifyListener(e -> controller.dispatch(UpdateEventType.METHOD_UPDATE, null));
		
		description.setText("This method masks all values of a field with a fixed number.");
		layout();

	}
}
