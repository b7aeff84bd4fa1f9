/*
 * When the regex pattern field of a RegexMaskingEditor loses focus while empty or whitespace-only,
 * refills it with MaskingDefaults.prefix so it is not left blank; any other text is left
 * untouched.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class BlankTextFocusListener extends FocusAdapter {
    final RegexMaskingEditor t;

    BlankTextFocusListener(RegexMaskingEditor t) {
        this.t = t;
    }
    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(t.regexPatternText.getText())) {
            t.regexPatternText.setText(MaskingDefaults.prefix);
        }
    }
}
