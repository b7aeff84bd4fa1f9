/*
 * When the show-first-characters editor's character-count field loses focus while empty or
 * whitespace-only, writes MaskingDefaults.totalCount back into it as text, so leaving the field
 * never leaves it blank. Non-blank content is left untouched.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class ResetBlankCharacterCountListener extends FocusAdapter {
  final ShowFirstCharactersEditor owner;

  ResetBlankCharacterCountListener(ShowFirstCharactersEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    if (StringUtils.isBlank(owner.characterCountText.getText())) {
      this.owner.characterCountText.setText(Integer.toString(MaskingDefaults.totalCount));
    }
  }
}
