/*
 * Single-method contract: update takes no arguments and returns nothing.
 */
package t3.utils.columns;

public interface Updatable {
    void update();
}
