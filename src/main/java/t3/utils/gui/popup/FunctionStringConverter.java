/*
 * Converts axis values to text by applying the function to each value's double form; converting
 * text back is not supported.
 */
package t3.utils.gui.popup;

import java.util.function.Function;

import javafx.util.StringConverter;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Formats axis values to strings using a function.
 *
 */
class FunctionStringConverter extends StringConverter {
	public String format(final Number arg0) {
		// The function's result is cast to String, so a function that returns another type fails
		// here.
		return (String) function.apply(arg0.doubleValue());
	}

	public Double parse(String arg0) {
		// fromString calls this, so any conversion from text throws.
		throw new NotImplementedException("Not implemented.");
	}

	@Override
	public Object fromString(String arg0) {
		return parse(arg0);
	}

	@Override
	public String toString(Object arg0) {
		return format((Number)arg0);
	}

	final Function function;
	final ValueAxis owner;
	FunctionStringConverter(final ValueAxis owner, final Function function){
		super();
		this.owner = owner;
		this.function = function;
	}
}
