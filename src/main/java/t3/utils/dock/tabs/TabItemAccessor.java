package t3.utils.dock.tabs;

/**
 * A {@link TabHolder} under the name some screens know it by.
 */
public class TabItemAccessor extends TabHolder
{
	public TabItemAccessor(TabItem2 item)
	{
		super(item);
	}
}
