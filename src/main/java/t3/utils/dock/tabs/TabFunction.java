/*
 * Names a raw java.util.function.Function type, declaring no members itself.
 */
package t3.utils.dock.tabs;

import java.util.function.Function;

public interface TabFunction extends Function
{
}
