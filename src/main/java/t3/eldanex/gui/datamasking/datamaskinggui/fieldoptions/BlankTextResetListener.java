/*
 * Restores the random-max box of an AddPercentageEditor to the default maximum count when the box
 * loses focus while blank.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class BlankTextResetListener extends FocusAdapter {
  final AddPercentageEditor owner;

  BlankTextResetListener(AddPercentageEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    // isBlank treats null, empty and whitespace-only text alike, so "  " is replaced by maxCount
    // written as text.
    if (StringUtils.isBlank(owner.randomMaxText.getText()))
      owner.randomMaxText.setText(Integer.toString(MaskingDefaults.maxCount));
  }
}
