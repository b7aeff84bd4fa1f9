/*
 * A component that can be asked to update its contents.
 */
package app.utils;

public interface RefreshableContainer
{

	void refresh();

}
