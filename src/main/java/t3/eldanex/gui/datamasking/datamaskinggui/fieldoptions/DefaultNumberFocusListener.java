/*
 * On focus loss, puts MaskingDefaults.pageSize into a RandomStringPane's characterCountText if it
 * is blank.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * Refills a blank length field with the default when focus leaves.
 */
class DefaultNumberFocusListener extends FocusAdapter {
	final RandomStringPane owner;

	DefaultNumberFocusListener(RandomStringPane randomStringPane) {
		owner = randomStringPane;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// isBlank is true for null, empty and whitespace-only text, so "  " becomes pageSize,
		// while "0" is kept as typed.
		if (StringUtils.isBlank(owner.characterCountText.getText()))
			owner.characterCountText.setText(Integer.toString(MaskingDefaults.pageSize));
	}
}
