/*
 * Edits how many leading characters stay visible, using a digits-only text box seeded with
 * MaskingDefaults.totalCount. saveTo turns the box's text into an int for the field's
 * ShowFirstCharsInfo. getVisibleCharCount falls back to the default for blank or unparsable text,
 * and each edit dispatches METHOD_UPDATE.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.task2.DataMaskingUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowFirstCharsInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

class ShowFirstCharactersEditor extends AbstractMaskingEditor {

  Text characterCountText;

  public ShowFirstCharactersEditor(Composite parent, ChangeDispatcher controller) {
    super(parent, controller, true);
    this.optionKey = MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS;
    DataMaskingUtils.createTechniqueSelector(this, "Number of characters", (Function<Composite, Control>) (Composite parentComposite) -> {
      characterCountText = (Text) WidgetFactory2.textFactory.createWidget(parentComposite);
      characterCountText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      // Rejects any insertion that contains a non-digit, so typing or pasting "12a" is refused as
      // a whole while "42" goes in; a deletion carries empty text and always passes.
      characterCountText.addVerifyListener(event -> {
        String str = event.text;
        char[] chars = new char[str.length()];
        str.getChars(0, chars.length, chars, 0);
        // Only digits may be entered
        for (char c : chars) {
          if ('0' > c || c > '9') {
            event.doit = false;
            return;
          }
        }
      });
      characterCountText.setText(Integer.toString(MaskingDefaults.totalCount));
      characterCountText.addFocusListener(new ResetBlankCharacterCountListener(this));
      return characterCountText;
    });
  }

  @Override
  protected void saveTo(MaskedField field) {
    super.saveTo(field);

    // Save values
    ShowFirstCharsInfo optionInfo = (ShowFirstCharsInfo) field.getConfiguration().get(
        MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS);
    optionInfo.setShowFirstCharsValue(getVisibleCharCount());
  }

  @Override
  protected void loadFrom(MaskedField field) {
    super.loadFrom(field);

    // Load values
    ShowFirstCharsInfo optionInfo = (ShowFirstCharsInfo) field.getConfiguration().get(
        optionKey);
    characterCountText.setText(Integer.toString(optionInfo.getShowFirstCharsValue()));
  }

  @Override
  protected void registerListeners() {
    characterCountText.addModifyListener(
        event -> controller.dispatch(UpdateEventType.METHOD_UPDATE, null));
    description.setText("This method masks all the characters of a field value excluding the first n characters.");
    layout();
  }

  /**
   * Reads the box on every call rather than caching the value.
   */
  public int getVisibleCharCount() {
    String text = characterCountText.getText();
    // Empty or whitespace-only text counts as the default rather than as zero.
    if (StringUtils.isBlank(text))
      return MaskingDefaults.totalCount;

    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      characterCountText.setText(Integer.toString(MaskingDefaults.totalCount));
      return MaskingDefaults.totalCount;
    }
  }
}
