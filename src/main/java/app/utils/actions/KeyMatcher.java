/*
 * Tests a key code and SWT state mask against one shortcut definition.
 */
package app.utils.actions;

@FunctionalInterface
public interface KeyMatcher {

    boolean matches(int keyCode, int stateMask);

}
