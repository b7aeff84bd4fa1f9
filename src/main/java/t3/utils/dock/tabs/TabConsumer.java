/*
 * Lets a typed TabItem2 lambda serve as a raw Consumer by casting its argument.
 */
package t3.utils.dock.tabs;

import java.util.function.Consumer;

public interface TabConsumer extends Consumer 
{

	void accept(TabItem2 tab);
	
	@Override
	default void accept(Object object)
	{
		accept((TabItem2)object);
	}
	
}
