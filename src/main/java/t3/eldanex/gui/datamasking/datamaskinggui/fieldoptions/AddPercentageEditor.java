/*
 * Builds the editor for adding a percentage to a number. A checkbox chooses between a fixed
 * percentage and a random interval. A StackLayout composite holds both option panels, one for each
 * mode. The text fields accept digits only. The getters parse the text and fall back to
 * MaskingDefaults values when it is blank or will not parse. saveTo and loadFrom copy these values
 * between the widgets and the field's AddNumericValueInfo. registerListeners sends EXAMPLE_UPDATE
 * on every edit.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.AddNumericValueInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;
import app.task2.DataMaskingUtils;
import app.utils.AppInfo;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * @see MaskingMethod#ADD_PERCENTAGE_TO_NUMBER
 */
class AddPercentageEditor extends AbstractMaskingEditor {
	Text percentageText;
	Text randomMinText;
	Text randomMaxText;
	Button fixedCheckBox;
	/**
	 * Starts false and is never assigned in this class; saveTo stores this field, not a fresh read
	 * of the checkbox.
	 */
	boolean useFixedPercentage = false;

	public AddPercentageEditor(Composite parent, ChangeDispatcher ctr) {
		super(parent, ctr, true);
		this.optionKey = MaskingMethod.ADD_PERCENTAGE_TO_NUMBER;

		// Lines further down use fixedCheckBox, percentageText and the min and max texts, so the
		// constructor relies on each builder callback having run before its
		// createTechniqueSelector call returns.
		DataMaskingUtils.createTechniqueSelector(this, "Use fixed percentage:", cell -> {
			fixedCheckBox = new Button(cell, SWT.CHECK);
			fixedCheckBox.setSelection(false);
			return fixedCheckBox;
		});

		// options for random and fixed percentages
		Composite sep0 = new Composite(this, SWT.NONE);
		// Only topControl of a StackLayout is shown, so sep0 displays one of the two option panels
		// at a time and spans both grid columns.
		StackLayout stack0 = new StackLayout();
		sep0.setLayout(stack0);
		sep0.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());

		// option for random percentage
		Composite randomOption = DataMaskingUtils.createTechniqueSelector(sep0, "Percentage interval:", cell -> {
			Composite comp = new Composite(cell, SWT.NONE);
			comp.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).columns(3).equalWidthColumns(false).build());
			comp.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
			{
				randomMinText = new Text(comp, SWT.NONE);
				randomMinText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
				// Rejects a whole insertion if any character is not 0-9. Typing "5" passes, but
				// pasting "1.5" or "-3" is dropped entirely. A deletion carries empty text, so the
				// loop runs zero times and the deletion is allowed.
				randomMinText.addVerifyListener(e -> {
					String string = e.text;
					char[] chars = new char[string.length()];
					string.getChars(0, chars.length, chars, 0);
					for (char ch : chars)
						if ('0' > ch || ch > '9') {
							e.doit = false;
							return;
						}
				});
				randomMinText.addFocusListener(new ResetBlankRandomMinListener(this));
				Label dashLabel = new Label(comp, SWT.NONE);
				dashLabel.setText(" - ");
				randomMaxText = new Text(comp, SWT.NONE);
				randomMaxText
				    .setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
				randomMaxText.addVerifyListener(e -> {
					String string = e.text;
					char[] chars = new char[string.length()];
					string.getChars(0, chars.length, chars, 0);
					for (char ch : chars)
						if ('0' > ch || ch > '9') {
							e.doit = false;
							return;
						}
				});
				randomMaxText.addFocusListener(new BlankTextResetListener(this));
			}
			return comp;
		});

		// option for specifying the fixed percentage
		Composite fixedOption = DataMaskingUtils.createTechniqueSelector(sep0, "Percentage value:", cell -> {
			percentageText = new Text(cell, SWT.BORDER);
			percentageText
			    .setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
			percentageText.addVerifyListener(e -> {
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (char ch : chars)
					if ('0' > ch || ch > '9') {
						e.doit = false;
						return;
					}
			});
			percentageText.addFocusListener(new FixedPercentageFocusListener(this));
			return percentageText;
		});

		// Added before the defaults are applied so that the manual notify below reaches it; it
		// receives the stack and both panels it may switch between.
		fixedCheckBox.addSelectionListener(new AddPercentageToggleListener(this, stack0, fixedOption, randomOption, sep0));
		// Defaults map as follows: maxLength for the fixed value, errorCount for the interval
		// start, maxCount for the interval end, and cancelled for the checkbox. The getters fall
		// back to the same fields, so change both places together.
		percentageText.setText(Integer.toString(MaskingDefaults.maxLength));
		randomMinText.setText(Integer.toString(MaskingDefaults.errorCount));
		randomMaxText.setText(Integer.toString(MaskingDefaults.maxCount));
		fixedCheckBox.setSelection(MaskingDefaults.cancelled);
		// setSelection does not fire selection events, so they are fired by hand to let the toggle
		// listener react to the initial checkbox state.
		fixedCheckBox.notifyListeners(SWT.Selection, null);
		// Assigned after the notification, so the interval panel is on top when construction ends,
		// whatever the toggle listener chose.
		stack0.topControl = randomOption;
	}

	/**
	 * Blank text returns the default and leaves the field as it is. Digits-only input can still
	 * overflow, for example "99999999999", which throws NumberFormatException; the text is then
	 * rewritten to the default and the default is returned.
	 */
	public int getAddFixedPercentage() {
		String text = percentageText.getText();
		if (StringUtils.isBlank(text))
			return MaskingDefaults.maxLength;
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			percentageText.setText(Integer.toString(MaskingDefaults.maxLength));
			return MaskingDefaults.maxLength;
		}
	}

	/**
	 * Works like getAddFixedPercentage but for the interval start, falling back to
	 * MaskingDefaults.errorCount.
	 */
	public int getAddRandomPercentage1() {
		String text = randomMinText.getText();
		if (StringUtils.isBlank(text))
			return MaskingDefaults.errorCount;
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			randomMinText.setText(Integer.toString(MaskingDefaults.errorCount));
			return MaskingDefaults.errorCount;
		}
	}

	/**
	 * Interval end, falling back to MaskingDefaults.maxCount, with the same rewrite of the text on
	 * a parse failure.
	 */
	public int getAddRandomPercentage2() {
		String text = randomMaxText.getText();
		if (StringUtils.isBlank(text))
			return MaskingDefaults.maxCount;
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			randomMaxText.setText(Integer.toString(MaskingDefaults.maxCount));
			return MaskingDefaults.maxCount;
		}
	}

	public boolean isUseAddFixedPercentage() {
		return this.useFixedPercentage;
	}

	/**
	 * Reads through the getters, so blank or overflowing text is saved as the default, and
	 * overflowing text is also reset in the UI. The cast expects an AddNumericValueInfo under this
	 * method's key.
	 */
	@Override
	protected void saveTo(MaskedField coll) {
		super.saveTo(coll);
		AddNumericValueInfo prop = (AddNumericValueInfo) coll.getConfiguration().get(MaskingMethod.ADD_PERCENTAGE_TO_NUMBER);
		prop.setUseAddFixedPercentage(useFixedPercentage);
		prop.setAddRandomPercentage1(getAddRandomPercentage1());
		prop.setAddRandomPercentage2(getAddRandomPercentage2());
		prop.setAddFixedPercentage(getAddFixedPercentage());
	}
	
	/**
	 * Sets the texts first and then re-fires the checkbox, so the toggle listener matches the
	 * visible panel to the loaded mode.
	 */
	@Override
	protected void loadFrom(MaskedField coll) {
		super.loadFrom(coll);
		AddNumericValueInfo prop = (AddNumericValueInfo) coll.getConfiguration().get(this.optionKey);
		percentageText.setText(Integer.toString(prop.getAddFixedPercentage()));
		randomMinText.setText(Integer.toString(prop.getAddRandomPercentage1()));
		randomMaxText.setText(Integer.toString(prop.getAddRandomPercentage2()));
		fixedCheckBox.setSelection(prop.isUseAddFixedPercentage());
		fixedCheckBox.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Every change to the checkbox or the three texts dispatches EXAMPLE_UPDATE with no payload;
	 * programmatic setText calls in loadFrom dispatch it too once these listeners are attached.
	 */
	@Override
	protected void registerListeners() {
		fixedCheckBox.addSelectionListener(new ExampleUpdateListener(this));

		randomMaxText.addModifyListener(e -> controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null));

		randomMinText.addModifyListener(e -> controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null));

		percentageText.addModifyListener(e -> controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null));

		description.setText("This method adds to a field value a fixed percentage or a random one defined within a given range. "
		    + "In case values are not set explicitly, "
		    + AppInfo.getName()
		    + " will use default values.");
	}
}
