/*
 * Edits the regex masking option through two text rows, pattern and flags, seeded from
 * MaskingDefaults prefix and suffix. loadFrom and saveTo copy both strings to and from the field's
 * RegexValueInfo. registerListeners makes any edit in either row dispatch EXAMPLE_UPDATE.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.task2.DataMaskingUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RegexValueInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

class RegexMaskingEditor extends AbstractMaskingEditor {

  Text regexPatternText;
  Text regexFlagsText;

  public RegexMaskingEditor(Composite parent, ChangeDispatcher controller) {
    super(parent, controller, true);
    this.optionKey = MaskingMethod.MASK_STRING_BY_REGEX;

    // Each call passes a label and a lambda that builds the input control inside the composite it
    // is given and returns it.
    DataMaskingUtils.createTechniqueSelector(this, "RegEx Pattern:", (Function<Composite, Control>) (Composite parentComposite) -> {
      regexPatternText = (Text) WidgetFactory2.textFactory.createWidget(parentComposite);
      regexPatternText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      // Each box gets its own focus listener: BlankTextFocusListener here, and
      // ResetBlankRegexFlagsListener for the flags box.
      regexPatternText.addFocusListener(new BlankTextFocusListener(this));
      regexPatternText.setText(MaskingDefaults.prefix);
      return regexPatternText;
    });
    DataMaskingUtils.createTechniqueSelector(this, "RegEx Flags:", (Function<Composite, Control>) (Composite parentComposite) -> {
      regexFlagsText = (Text) WidgetFactory2.textFactory.createWidget(parentComposite);
      regexFlagsText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      regexFlagsText.addFocusListener(new ResetBlankRegexFlagsListener(this));
      regexFlagsText.setText(MaskingDefaults.suffix);
      return regexFlagsText;
    });
  }

  @Override
  protected void saveTo(MaskedField field) {
    super.saveTo(field);
    // Requires a RegexValueInfo under MASK_STRING_BY_REGEX in the field's configuration.
    RegexValueInfo optionInfo = (RegexValueInfo) field.getConfiguration().get(optionKey);
    // Pattern and flags are stored exactly as typed; this pane does not parse either of them.
    optionInfo.setPatternValue(getPattern());
    optionInfo.setFlagsValue(getFlagsValue());
  }

  @Override
  protected void loadFrom(MaskedField field) {
    super.loadFrom(field);
    RegexValueInfo optionInfo = (RegexValueInfo) field.getConfiguration().get(optionKey);
    regexPatternText.setText(optionInfo.getPatternValue());
    regexFlagsText.setText(optionInfo.getFlagsValue());
  }

  @Override
  protected void registerListeners() {
    // Edits dispatch EXAMPLE_UPDATE, not the METHOD_UPDATE that the negate and first-characters
    // editors send.
    regexPatternText.addModifyListener(
        event -> controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null));
    regexFlagsText.addModifyListener(
        event -> controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null));
    description.setText("This method masks all sequences of characters in a field that match the given RegEx.");
    layout();
  }

  /**
   * Public, unlike getFlagsValue; both read the live text rather than a cached copy.
   */
  public String getPattern() {
    return regexPatternText.getText();
  }

  private String getFlagsValue() {
    return regexFlagsText.getText();
  }
}
