package t3.utils.editor2;

import t3.utils.editor.validation.BodyContext;

public interface DeleteCustomFieldMenuListener {
	/**
	 * Single method: turns the given text into a BodyContext.
	 */
	public abstract BodyContext parse(String blank);
}
