/*
 * When the regex editor's flags field loses focus while empty or whitespace-only, refills it with
 * MaskingDefaults.suffix. Non-blank flag text is kept unchanged, so only a blank field is reset.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class ResetBlankRegexFlagsListener extends FocusAdapter {
  final RegexMaskingEditor owner;

  ResetBlankRegexFlagsListener(RegexMaskingEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    if (StringUtils.isBlank(owner.regexFlagsText.getText())) {
      owner.regexFlagsText.setText(MaskingDefaults.suffix);
    }
  }
}
