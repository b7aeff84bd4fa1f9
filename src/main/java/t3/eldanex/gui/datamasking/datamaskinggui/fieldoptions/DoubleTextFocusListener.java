/*
 * When the number field of a FixedNumberEditor loses focus while blank, refills it with
 * MaskingDefaults.ratio through Double.toString, so a ratio of 2 would show as 2.0; nonblank text
 * stays as typed.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class DoubleTextFocusListener extends FocusAdapter {
    final FixedNumberEditor owner;

    DoubleTextFocusListener(FixedNumberEditor owner) {
        this.owner = owner;
    }
    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(owner.numberText.getText())) {
            owner.numberText.setText(Double.toString(MaskingDefaults.ratio));
        }
    }
}
