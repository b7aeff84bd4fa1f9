/*
 * Value editor for Boolean cells. parse accepts the word sets of BooleanWords, such as "Yes" or
 * "0", and turns them into true or false; format shows a Boolean as "true" or "false". attach adds
 * autocompletion over four words to the edit field.
 */
package t3.utils.docsview.editors2;

import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.ValidationResult;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.TextContentAdapter;

public class BooleanValueEditor extends ValueEditor {
    private static final BooleanWords booleanWords = new BooleanWords();
    private String[] choices = { "true", "false", "yes", "no", };
    private boolean lastValue;
    private Text text2;

    @Override
    public void attach(Text text_) {
        super.attach(text_);
        text2 = text_;

        // The autocomplete proposals cover only these four words, although parse also accepts "1",
        // "0", "y", "n", "t" and "f".
        new AutoCompleteField(text2, new TextContentAdapter(), choices);
    }

    @Override
    public ValidationResult parse(String input) {
        // A null input gives an error result instead of throwing.
        if(null == input ) { return new ValidationResult(null, "Please input a valid Boolean"); }
        // For example, "TRUE" becomes "true", which is in the true word list.
        input = input.toLowerCase();
        if (booleanWords.isTrueWord(input)) {
            return new ValidationResult(true, null);
        } else if (booleanWords.isFalseWord(input)) {
            return new ValidationResult(false, null);
        }
        return new ValidationResult(null, "Value " + input + " is not a valid Boolean");
    }

    /**
     * A null value is shown as "false" and leaves lastValue unchanged; a non-null value updates
     * lastValue.
     */
    public String formatBoolean(Boolean b) {
       String output = "false";
       if ( b != null) {
           lastValue = b.booleanValue();
           output = b.toString();
       }
        return output;
    }

    @Override
    public String format(Object cellValue) {
        return formatBoolean((Boolean) cellValue);
    }

}
