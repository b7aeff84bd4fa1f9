/*
 * When the fixed-string panel's text field loses focus while null, empty or whitespace-only, puts
 * MaskingDefaults.filterText back into it. Any non-blank content, however short, is kept as typed.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class ResetBlankFixedStringListener extends FocusAdapter {

  final FixedStringPanel owner;

  ResetBlankFixedStringListener(FixedStringPanel owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    if (StringUtils.isBlank(this.owner.fixedStringText.getText())) {
      this.owner.fixedStringText.setText(MaskingDefaults.filterText);
    }
  }
}
