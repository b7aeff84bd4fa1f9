/*
 * When a LastCharsMaskingPane's character-count field loses focus while blank or whitespace-only,
 * writes MaskingDefaults.processedCount back as decimal text so it is not left blank; nonblank
 * input, even non-numeric, is kept.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class IntegerDefaultFocusListener extends FocusAdapter {
    final LastCharsMaskingPane owner;

    IntegerDefaultFocusListener(LastCharsMaskingPane owner) {
        this.owner = owner;
    }
    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(owner.charCountField.getText())) {
            owner.charCountField.setText(Integer.toString(MaskingDefaults.processedCount));
        }
    }
}
