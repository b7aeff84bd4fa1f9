/*
 * Settings pane for the random-string masking method. A digit-only count field of at most two
 * characters feeds getNumberOfCharacters, which saveTo writes into the field's RandomStringInfo
 * and loadFrom reads back. Once registerListeners has run, edits to the count dispatch
 * METHOD_UPDATE through the controller.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RandomStringInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;
import app.task2.DataMaskingUtils;
import t3.utils.widgets.LayoutDataBuilder;

    class RandomStringPane extends MaskingPaneBase {
        Text characterCountText;

        public RandomStringPane(Composite parent, ChangeDispatcher controller) {
            super(parent, controller, false);
            this.optionKey = MaskingMethod.MASK_WITH_RANDOM_STRING;


            DataMaskingUtils.createTechniqueSelector(this, "Number of characters:", (Function<Composite, Control>) parent1 -> {


                characterCountText = new Text(parent1, SWT.BORDER);
                // With two characters and digits only, the accepted range is 0 to 99.
                characterCountText.setTextLimit(2);
                characterCountText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
                // accept digits only
                characterCountText.addVerifyListener(event -> {
                    // An insertion is rejected whole if any character is not an ASCII digit, so
                    // pasting "1a" inserts nothing. Deletions carry empty text and always pass.
                    String text = event.text;
                    char[] chars = new char[text.length()];
                    text.getChars(0, chars.length, chars, 0);
                    for (char aChar : chars) {
                        if (!('0' <= aChar && aChar <= '9')) {
                            event.doit = false;
                            return;
                        }
                    }
                });
                characterCountText.addFocusListener(new DefaultNumberFocusListener(this));
                characterCountText.setText(Integer.toString(MaskingDefaults.pageSize));
                return characterCountText;
            });

        }

        public int getNumberOfCharacters() {
            String numberText = characterCountText.getText();
            // Blank text falls back to MaskingDefaults.pageSize. A parse failure is logged, and
            // the widget is reset to that default so later reads agree.
            if (StringUtils.isBlank(numberText)) {
                return MaskingDefaults.pageSize;
            }
            try {
                return Integer.parseInt(numberText);
            } catch (Exception e) {
                Logger.error(e);
                characterCountText.setText(Integer.toString(MaskingDefaults.pageSize));
                return MaskingDefaults.pageSize;
            }
        }

        @Override
        protected void saveTo(MaskedField field) {
            super.saveTo(field);
            // The configuration entry under optionKey is cast to RandomStringInfo, so it must hold
            // that type or a ClassCastException follows. super.saveTo runs first.
            RandomStringInfo info = (RandomStringInfo) field.getConfiguration().get(this.optionKey);
            info.setNumberOfCharacters(getNumberOfCharacters());
        }

        @Override
        protected void loadFrom(MaskedField field) {
            super.loadFrom(field);
            RandomStringInfo info = (RandomStringInfo) field.getConfiguration().get(this.optionKey);
            int nCharacters = info.getNumberOfCharacters();
            // setText raises an SWT Modify event, so loading also dispatches METHOD_UPDATE when
            // listeners are already registered.
            characterCountText.setText(Integer.toString(nCharacters));
        }

        @Override
        protected void registerListeners() {
            characterCountText.addModifyListener(event -> controller.dispatch(UpdateEventType.METHOD_UPDATE, null));
            description.setText("This method replaces the field value with a randomly generated string.");
        }
    }
