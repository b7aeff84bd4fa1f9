/*
 * Edits how many trailing characters the SHOW_ONLY_LAST_CHARACTERS method leaves visible, through
 * one digits-only text field seeded with MaskingDefaults.processedCount. getLastCharsCount turns
 * the text into a number, falling back to that default. saveTo stores the number in the field's
 * ShowLastCharsInfo, and loadFrom writes the stored count back as text. Once registerListeners has
 * run, each text change dispatches METHOD_UPDATE.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.task2.DataMaskingUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowLastCharsInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

class LastCharsMaskingPane extends MaskingPaneBase {

    Text charCountField;

    public LastCharsMaskingPane(Composite host, ChangeDispatcher controller) {
        super(host, controller, true);
        optionKey = MaskingMethod.SHOW_ONLY_LAST_CHARACTERS;
        DataMaskingUtils.createTechniqueSelector(this, "Number of characters:", (parent) -> {
            charCountField = (Text) WidgetFactory2.textFactory.createWidget(parent);
            charCountField.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
            // Empty change text, as for a deletion, passes the loop untouched. Any non-digit, such
            // as "-" or a pasted "1a", rejects the whole change, so negative counts cannot be
            // typed.
            charCountField.addVerifyListener(event -> {
                // Here, event.text is the entire change.
                String string = event.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (char aChar : chars) {
                    if (!('0' <= aChar && aChar <= '9')) {
                        event.doit = false;
                        return;
                    }
                }
            });
            charCountField.addFocusListener(new IntegerDefaultFocusListener(this));
            charCountField.setText(Integer.toString(MaskingDefaults.processedCount));
            return charCountField;
        });
    }

    @Override
    protected void saveTo(MaskedField fieldInfo) {
        super.saveTo(fieldInfo);
        ShowLastCharsInfo maskingInfo = (ShowLastCharsInfo) fieldInfo.getConfiguration().get(MaskingMethod.SHOW_ONLY_LAST_CHARACTERS);
        maskingInfo.setShowLastCharsValue(getLastCharsCount());
    }

    @Override
    protected void loadFrom(MaskedField fieldInfo) {
        super.loadFrom(fieldInfo);
        ShowLastCharsInfo maskingInfo = (ShowLastCharsInfo) fieldInfo.getConfiguration().get(optionKey);
        // If listeners are already registered, this setText also fires the modify listener and a
        // METHOD_UPDATE dispatch.
        charCountField.setText(Integer.toString(maskingInfo.getShowLastCharsValue()));
    }

    @Override
    protected void registerListeners() {
        charCountField.addModifyListener((e) -> controller.dispatch(UpdateEventType.METHOD_UPDATE, null));
        description.setText("This method masks all the characters of a field value excluding the last n characters.");
        layout();
    }

    public int getLastCharsCount() {
        String text = charCountField.getText();
        // Blank text, such as an emptied field, yields the default without changing the text.
        if (StringUtils.isBlank(text)) {
            return MaskingDefaults.processedCount;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
            charCountField.setText(Integer.toString(MaskingDefaults.processedCount));
            return MaskingDefaults.processedCount;
        }
    }
}
