/*
 * Editor for the subtract-percentage masking method. A checkbox picks between a single fixed
 * percentage and a random min-max range, whose inputs sit in a StackLayout that
 * StackToggleListener swaps while it records the choice. The three getters parse the text fields
 * and fall back to MaskingDefaults values when a field is blank or unparsable. saveTo and loadFrom
 * move the checkbox state and all three numbers between the widgets and the
 * SubtractNumericValueInfo stored under SUBTRACT_PERCENTAGE_FROM_NUMBER. registerListeners makes
 * every edit dispatch an example update.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubtractNumericValueInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;
import app.task2.DataMaskingUtils;
import app.utils.AppInfo;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class SubtractPercentagePanel extends AbstractMaskingEditor {

  Text fixedPercentageText;
  Text randomMinText;
  Text randomMaxText;
  Button fixedPercentageCheck;
  /**
   * Written only by StackToggleListener; saveTo stores it into the configuration.
   */
  boolean useSubtractFixedPercentage = false;

  public SubtractPercentagePanel(Composite composite, ChangeDispatcher controller) {
    super(composite, controller, true);

    // loadFrom looks up the stored configuration under this key.
    optionKey = MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER;

    // Created first, because the toggle listener attached at the end needs this checkbox as well
    // as both stacked panels.
    DataMaskingUtils.createTechniqueSelector(this, "Use fixed percentage:", (parent2) -> {
      this.fixedPercentageCheck = new Button(parent2, SWT.CHECK);
      this.fixedPercentageCheck.setSelection(false);
      // The starting state comes from MaskingDefaults.verbose. Programmatic setSelection sends no
      // Selection event, so the stack is not switched here.
      this.fixedPercentageCheck.setSelection(MaskingDefaults.verbose);

      return this.fixedPercentageCheck;
    });

    Composite stackPanel = new Composite(this, SWT.NONE);
    StackLayout stackLayout = new StackLayout();
    stackPanel.setLayout(stackLayout);
    // Spans both columns of the panel's grid.
    stackPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());

    // Three columns hold the minimum text, a dash label and the maximum text, in that order.
    Composite randomRangePanel = DataMaskingUtils.createTechniqueSelector(stackPanel, "Percentage interval:", (parent2) -> {
      Composite rangePanel = new Composite(parent2, SWT.NONE);
      rangePanel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).columns(3).equalWidthColumns(false).build());
      rangePanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

      this.randomMinText = new Text(rangePanel, SWT.NONE);
      this.randomMinText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      // only digits may be typed
      this.randomMinText.addVerifyListener((e) -> {
        // e.text holds only the inserted text. A deletion yields an empty string and passes, while
        // a paste such as "1a" is rejected as a whole, so a minus sign can never be typed.
        String string = e.text;
        char[] chars = new char[string.length()];
        string.getChars(0, chars.length, chars, 0);

        for (char aChar : chars) {
          if ('0' > aChar || aChar > '9') {
            e.doit = false;
            return;
          }
        }

      });
      this.randomMinText.setText(Integer.toString(MaskingDefaults.offset));
      this.randomMinText.addFocusListener(new MinPercentageFocusListener(this));

      Label separatorLabel = new Label(rangePanel, SWT.NONE);
      separatorLabel.setText(" - ");

      this.randomMaxText = new Text(rangePanel, SWT.NONE);
      this.randomMaxText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      // Same digit-only filter as the minimum field.
      this.randomMaxText.addVerifyListener((e) -> {
        String string = e.text;
        char[] chars = new char[string.length()];
        string.getChars(0, chars.length, chars, 0);

        for (char aChar : chars) {
          if ('0' > aChar || aChar > '9') {
            e.doit = false;
            return;
          }
        }
      });
      this.randomMaxText.setText(Integer.toString(MaskingDefaults.limit));
      this.randomMaxText.addFocusListener(new BlankFieldResetListener(this));
      return rangePanel;
    });

    Composite fixedPercentagePanel = DataMaskingUtils.createTechniqueSelector(stackPanel, "Percentage value:", (parent2) -> {
      this.fixedPercentageText = new Text(parent2, SWT.BORDER);
      this.fixedPercentageText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      this.fixedPercentageText.addVerifyListener((e) -> {
        String string = e.text;
        char[] chars = new char[string.length()];
        string.getChars(0, chars.length, chars, 0);

        for (char aChar : chars) {
          if ('0' > aChar || aChar > '9') {
            e.doit = false;
            return;
          }
        }
      });
      this.fixedPercentageText.setText(Integer.toString(MaskingDefaults.capacity));
      this.fixedPercentageText.addFocusListener(new IntegerTextFocusListener(this));
      return this.fixedPercentageText;
    });

    // Both stacked panels exist now; the checked state maps to the fixed panel and the unchecked
    // state to the range panel.
    this.fixedPercentageCheck.addSelectionListener(new StackToggleListener(this, stackLayout, fixedPercentagePanel, randomRangePanel, stackPanel));

    // The range panel is shown first; loadFrom re-selects the panel from the saved state.
    stackLayout.topControl = randomRangePanel;
  }

  /**
   * Blank text yields MaskingDefaults.capacity. Text such as "5000000000", which is above
   * 2147483647, fails to parse, so the field is rewritten to the default and the default is
   * returned.
   */
  public Integer getSubtractFixedPercentage() {
    String string = this.fixedPercentageText.getText();
    if (StringUtils.isBlank(string)) {
      return MaskingDefaults.capacity;
    } else {
      try {
        return Integer.parseInt(string);
      } catch (NumberFormatException e) {
        this.fixedPercentageText.setText(Integer.toString(MaskingDefaults.capacity));
        return MaskingDefaults.capacity;
      }
    }
  }

  /**
   * Same fallback pattern, with MaskingDefaults.offset as the default.
   */
  public Integer getSubtractRandomPercentage1() {
    String string = this.randomMinText.getText();
    if (StringUtils.isBlank(string)) {
      return MaskingDefaults.offset;
    } else {
      try {
        return Integer.parseInt(string);
      } catch (NumberFormatException e) {
        this.randomMinText.setText(Integer.toString(MaskingDefaults.offset));
        return MaskingDefaults.offset;
      }
    }
  }

  /**
   * Same fallback pattern, with MaskingDefaults.limit as the default.
   */
  public int getSubtractRandomPercentage2() {
    String string = this.randomMaxText.getText();
    if (StringUtils.isBlank(string)) {
      return MaskingDefaults.limit;
    } else {
      try {
        return Integer.parseInt(string);
      } catch (NumberFormatException e) {
        this.randomMaxText.setText(Integer.toString(MaskingDefaults.limit));
        return MaskingDefaults.limit;
      }
    }
  }

  public boolean isUseSubtractFixedPercentage() {
    return this.useSubtractFixedPercentage;
  }

  @Override
  protected void saveTo(MaskedField maskedField) {
    // Base settings are written first, then this method's own entry.
    super.saveTo(maskedField);
    // The entry must exist and be a SubtractNumericValueInfo; otherwise the call fails with
    // NullPointerException or ClassCastException.
    SubtractNumericValueInfo subtractFromNumber = (SubtractNumericValueInfo) maskedField.getConfiguration().get(MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER);
    subtractFromNumber.setUseSubtractFixedPercentage(this.useSubtractFixedPercentage);
    // All three numbers are stored whichever mode is active, so switching modes later keeps both
    // sets. A getter that resets a bad value also changes its text, which fires the modify
    // listeners.
    subtractFromNumber.setSubtractRandomPercentage1(this.getSubtractRandomPercentage1());
    subtractFromNumber.setSubtractRandomPercentage2(this.getSubtractRandomPercentage2());
    subtractFromNumber.setSubtractFixedPercentage(this.getSubtractFixedPercentage());
  }

  @Override
  protected void loadFrom(MaskedField field) {
    super.loadFrom(field);
    // This is the same entry saveTo writes, since the constructor sets optionKey to
    // SUBTRACT_PERCENTAGE_FROM_NUMBER.
    SubtractNumericValueInfo subtractFromNumber = (SubtractNumericValueInfo) field.getConfiguration().get(optionKey);
    // Each setText fires the field's modify listeners once registerListeners has run, so loading
    // can dispatch several example updates.
    this.fixedPercentageText.setText(Integer.toString(subtractFromNumber.getSubtractFixedPercentage()));
    this.randomMinText.setText(Integer.toString(subtractFromNumber.getSubtractRandomPercentage1()));
    this.randomMaxText.setText(Integer.toString(subtractFromNumber.getSubtractRandomPercentage2()));
    this.fixedPercentageCheck.setSelection(subtractFromNumber.isUseSubtractFixedPercentage());
    // setSelection sends no Selection event, so notifying by hand runs StackToggleListener; the
    // shown panel and useSubtractFixedPercentage then match the loaded value.
    this.fixedPercentageCheck.notifyListeners(SWT.Selection, null);
  }

  @Override
  protected void registerListeners() {
    // Added after the constructor's StackToggleListener, so SWT runs it after the panel swap and
    // the flag update.
    this.fixedPercentageCheck.addSelectionListener(new ExampleUpdateSelectionListener(this));
    this.randomMinText.addModifyListener((e) -> {
      controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null);
    });
    this.randomMaxText.addModifyListener((e) -> {
      controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null);
    });
    this.fixedPercentageText.addModifyListener((e) -> {
      controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null);
    });
    // The product name comes from AppInfo at call time.
    description.setText("This method subtracts from a field value a fixed percentage or a random one defined within a given range. In case values are not set explicitly, " + AppInfo.getName() + " will use default values.");
  }
}
