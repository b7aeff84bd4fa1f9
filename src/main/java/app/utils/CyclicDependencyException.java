/*
 * Checked exception for a dependency cycle, constructible only within this package.
 */
package app.utils;

public class CyclicDependencyException extends Exception {
	CyclicDependencyException(final String msg) {
		super(msg);
	}
}
