/*
 * Raw Function that TabItem2 applies to a tab to get an event-type and Listener Pair.
 */
package t3.utils.dock.tabs;

import java.util.function.Function;

public interface ItemFunction extends Function {}
