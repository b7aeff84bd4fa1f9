/*
 * Lets a two-tab lambda serve as a raw BiConsumer by casting both arguments to TabItem2.
 */
package t3.utils.dock.tabs;

import java.util.function.BiConsumer;

public interface TabItemPairConsumer extends BiConsumer
{
	void accept(TabItem2 tab1, TabItem2 tab2);
	
	@Override
	default void accept(Object t, Object u)
	{
		this.accept((TabItem2)t, (TabItem2)u);
	}
}
