/*
 * When the add-percentage editor's randomMinText loses focus while blank, writes
 * MaskingDefaults.errorCount into it as decimal text. Any non-blank content is left as it is,
 * whether or not it parses.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class ResetBlankRandomMinListener extends FocusAdapter {

  final AddPercentageEditor owner;

  ResetBlankRandomMinListener(AddPercentageEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    if (StringUtils.isBlank(owner.randomMinText.getText())) {
      this.owner.randomMinText.setText(Integer.toString(MaskingDefaults.errorCount));
    }
  }
}
