/*
 * Names a raw java.util.function.Function type and declares no members of its own.
 */
package t3.utils.dock.tabs;

import java.util.function.Function;

public interface DockUtils extends Function
{
}
