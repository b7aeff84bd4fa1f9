package t3.utils.editor2;

import t3.utils.editor.validation.BodyContext;

/**
 * Parses the text of an editor and tells its listeners when a new result is there.
 */
public interface ErrorSource {

	/**
	 * The latest result, or null before the first parse.
	 */
	BodyContext getParseResult();

	/**
	 * Parses the current text now and notifies the listeners.
	 */
	void refresh();

	/**
	 * Called after each parse, including one started by refresh.
	 */
	void addUpdateListener(ScriptInfoListener listener);

	void removeUpdateListener(ScriptInfoListener listener);
}
