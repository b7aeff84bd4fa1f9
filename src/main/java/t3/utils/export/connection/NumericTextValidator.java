package t3.utils.export.connection;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits be typed into the preview-size combo.
 */
class NumericTextValidator implements VerifyListener {
    final PageSizeSettings settings;

    NumericTextValidator(PageSizeSettings settings) {
        this.settings = settings;
    }

    @Override
    public void verifyText(VerifyEvent e) {
        // Only the inserted text is checked, so deletions pass; Character.isDigit also accepts
        // non-ASCII digits.
        e.doit = e.text.chars().allMatch(Character::isDigit);
    }
}
