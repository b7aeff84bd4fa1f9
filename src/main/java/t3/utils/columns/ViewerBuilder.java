/*
 * Holds only a ScrollWindow field; the private constructor blocks outside instantiation.
 */
package t3.utils.columns;

public class ViewerBuilder {
	private ScrollWindow builder;

	private ViewerBuilder() {
	}
}
