package t3.utils.extjson.writers;

/**
 * Base class for writers that hand nested values on to
 * a delegate {@link FormatterContext}.
 */
abstract class NestedValueWriter extends AbstractValueWriter {
	
	/**
	 * Nested values go to this delegate so each one is handled by its own type's writer.
	 */
	protected final FormatterContext delegate;
	
	NestedValueWriter(FormatterContext delegate) {
		this.delegate = delegate;
	}
}
