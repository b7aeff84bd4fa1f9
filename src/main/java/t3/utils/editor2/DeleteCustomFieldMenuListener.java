package t3.utils.editor2;

public interface DeleteCustomFieldMenuListener {
	/**
	 * Single method: turns the given text into a ParseResult.
	 */
	public abstract ParseResult parse(String blank);
}
