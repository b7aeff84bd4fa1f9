/*
 * Puts MaskingDefaults.maxLength back into an AddPercentageEditor's percentageText when focus
 * leaves and the text is blank.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class FixedPercentageFocusListener extends FocusAdapter {
	final AddPercentageEditor owner;

	FixedPercentageFocusListener(AddPercentageEditor addFixedPercentagePane) {
		owner = addFixedPercentagePane;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Only blank text is replaced; non-blank text such as "0" stays, and getAddFixedPercentage
		// handles unparsable values.
		if (StringUtils.isBlank(owner.percentageText.getText()))
			owner.percentageText.setText(Integer.toString(MaskingDefaults.maxLength));
	}
}
