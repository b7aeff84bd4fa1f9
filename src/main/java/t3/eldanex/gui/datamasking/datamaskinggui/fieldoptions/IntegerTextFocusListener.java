/*
 * When a SubtractPercentagePanel's fixed-percentage field loses focus while blank or
 * whitespace-only, restores it to MaskingDefaults.capacity as decimal text; any nonblank entry,
 * valid or not, is left for other code to handle.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class IntegerTextFocusListener extends FocusAdapter {
    final SubtractPercentagePanel owner;

    IntegerTextFocusListener(SubtractPercentagePanel owner) {
        this.owner = owner;
    }
    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(owner.fixedPercentageText.getText())) {
            owner.fixedPercentageText.setText(Integer.toString(MaskingDefaults.capacity));
        }
    }
}
