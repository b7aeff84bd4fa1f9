package app.utils;

/** Context that allows refresh */
public interface Refreshable {

	/**
	 * Reloads the content this context shows.
	 */
	public void refresh();
}
