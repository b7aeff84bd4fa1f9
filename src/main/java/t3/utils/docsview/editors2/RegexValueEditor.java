/*
 * Value editor for BSON regular expressions that shows only the pattern text and keeps the options
 * out of view. format stores the options of a non-blank expression in optionStack, and parse
 * reattaches them to whatever pattern the user types. A format call with blank or missing options
 * clears the stack, and later parses then create expressions without options. parse never reports
 * an error.
 */
package t3.utils.docsview.editors2;

import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonRegularExpression;

import t3.utils.docsview.editors.ValidationResult;

public class RegexValueEditor  extends ValueEditor {

    // Holds the options of the last formatted expression for the next parse
    private final Stack optionStack = new Stack();

    @Override
    public ValidationResult parse(String input) {
        return new ValidationResult(buildRegex(input), null);
    }

    public String formatRegex(BsonRegularExpression regex) {
        return extractPattern(regex);
    }

    private BsonRegularExpression buildRegex(String pattern) {
        // Blank input with no stored options becomes an empty pattern, so "   " is read as "".
        if (StringUtils.isBlank(pattern) && optionStack.isEmpty()) {
            return new BsonRegularExpression("");
        }
        else if (!optionStack.isEmpty()) {
            // Stored options apply even to blank input and stay for later parses until the next
            // format.
            String option = (String) optionStack.peek();
            return new BsonRegularExpression(pattern, option);
        }
        else {
            // Input is passed on as typed, without trimming.
            return new BsonRegularExpression(pattern);
        }
    }

    private String extractPattern(BsonRegularExpression regex) {
        // A null expression is shown as an empty string and leaves any stored options in place.
        if (regex == null) {
            return "";
        }
        if (StringUtils.isBlank(regex.getOptions())) {
            // Clearing here stops options from an earlier expression being applied to one that has
            // none.
            optionStack.clear();
            return regex.getPattern();
        }
        else {
            optionStack.clear();
            // The stack holds at most one entry, the options of the last expression formatted.
            optionStack.add(regex.getOptions());
            return regex.getPattern();
        }
    }

    @Override
    public String format(Object cellValue) {
        return formatRegex((BsonRegularExpression) cellValue);
    }

}
