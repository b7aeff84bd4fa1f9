package app.utils.gui;

/**
 * Contract for posting work to a UI thread.
 */
public interface UiPoster
{
	/**
	 * The specified code block will be executed on an appropriate UI thread.
	 * 
	 * @param command code to run
	 */
	void post(Runnable command);
}
