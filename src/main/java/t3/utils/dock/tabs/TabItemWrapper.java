package t3.utils.dock.tabs;

/**
 * A {@link TabHolder} under the name some screens know it by.
 */
public class TabItemWrapper extends TabHolder
{
	public TabItemWrapper(TabItem2 item)
	{
		super(item);
	}
}
