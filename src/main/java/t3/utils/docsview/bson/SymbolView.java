/*
 * Edits a BSON Symbol as escaped text. parse unquotes the input through one shared static
 * ExtendedJsonParser and reports an error message when it throws ParseException2. format escapes
 * the symbol's string form with the text escaper.
 */
package t3.utils.docsview.bson;

import org.bson.types.Symbol;

import t3.utils.docsview.editors2.ValueEditor;
import t3.utils.docsview.editors.ValidationResult;
import t3.utils.datefilter.ExtendedJsonParser;
import t3.utils.datefilter.StringEscaper;
import t3.utils.datefilter.ParseException2;

public class SymbolView extends ValueEditor {

	private static ExtendedJsonParser parser = new ExtendedJsonParser();

	@Override
	public ValidationResult parse(String input) {
		Symbol result;
		try {
			result = new Symbol(parser.unquote(input));
			return new ValidationResult(result, null);
		} catch (ParseException2 e) {
			return new ValidationResult(null, "Value " + input + " is not a valid Symbol");
		}
	}

	public String formatSymbol(Symbol symbol) {
		return StringEscaper.TextEscaper.escape(symbol.toString());
	}

	@Override
	public String format(Object value) {
		// The value must be a Symbol; any other non-null type fails the cast.
		return formatSymbol((Symbol) value);
	}
}
