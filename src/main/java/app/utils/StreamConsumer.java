/*
 * Consumer of one object whose accept may throw any Throwable, checked ones included.
 */
package app.utils;

@FunctionalInterface
public interface StreamConsumer {
	void accept(Object t) throws Throwable; 
}
