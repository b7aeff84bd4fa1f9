/*
 * Restores MaskingDefaults.offset into the editor's randomMinText when that field loses focus
 * while empty or whitespace-only. Non-blank text is neither checked nor changed.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

    class MinPercentageFocusListener extends FocusAdapter {
        final SubtractPercentagePanel editor;

        MinPercentageFocusListener(SubtractPercentagePanel editor) {
            this.editor = editor;
        }
        @Override
        public void focusLost(FocusEvent e) {
            if (StringUtils.isBlank(editor.randomMinText.getText())) {
                editor.randomMinText.setText(Integer.toString(MaskingDefaults.offset));
            }

        }
    }
