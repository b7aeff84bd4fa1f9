/*
 * Reads an integer from an SWT text field, clamps it to a range or falls back to a default, and
 * writes the result back.
 */
package t3.utils.verify;

import org.eclipse.swt.widgets.Text;

public class TextIntHelper {
    public static int readClampedInt (Text txt, int defValue) {
        return readClampedInt(txt, defValue, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public static int readClampedInt (Text txt, int defValue, int max) {
        return readClampedInt(txt, defValue, Integer.MIN_VALUE, max);
    }

    public static int readClampedInt (Text txt, int defValue, int min, int max) {
        String rawText = txt.getText();
        int resultVal;

        try {
            resultVal = Integer.parseInt(rawText);
            if (resultVal > max) {
                resultVal = max;
            } else if (resultVal < min) {
                resultVal = min;
            }

        } catch (NumberFormatException e) {
            // Text that does not parse, including empty text, yields defValue unclamped: "abc"
            // with default 5 and max 3 gives 5.
            resultVal = defValue;
        }
        // The field is rewritten with the result, so "120" with max 100 then shows "100".
        txt.setText(String.valueOf(resultVal));
        return resultVal;
    }
}
