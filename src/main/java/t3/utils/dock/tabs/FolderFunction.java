/*
 * Untyped Function subtype that declares no members of its own.
 */
package t3.utils.dock.tabs;

import java.util.function.Function;

public interface FolderFunction extends Function {
}
