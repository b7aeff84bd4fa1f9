/*
 * Names a raw Function as the tab callback type; it adds no members.
 */
package t3.utils.dock.tabs;

import java.util.function.Function;

public interface TabCallback extends Function {
}
