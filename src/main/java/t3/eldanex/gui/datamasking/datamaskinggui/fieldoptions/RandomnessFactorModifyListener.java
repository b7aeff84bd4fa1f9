/*
 * Keeps a NegateBooleanEditor's randomnessFactor in step with its spinner text on every
 * modification.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class RandomnessFactorModifyListener implements ModifyListener {
    final NegateBooleanEditor owner;

    RandomnessFactorModifyListener(NegateBooleanEditor owner) {
        this.owner = owner;
    }
    @Override
    public void modifyText(ModifyEvent e) {
        updateRandomnessFactor();
    }

    /**
     * Blank text gives 100 and 42 gives 42, while unparsable text such as 4x also gives 100 and
     * resets the spinner to 100 so the display matches the field.
     */
    private void updateRandomnessFactor() {
        String charCountText = owner.randomnessSpinner.getText();
        try {
            owner.randomnessFactor = StringUtils.isBlank(charCountText) ? 100 : Integer.parseInt(charCountText);
        } catch (NumberFormatException ex) {
            owner.randomnessFactor = 100;
            owner.randomnessSpinner.setSelection(100);
        }
    }
}
