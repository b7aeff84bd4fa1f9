package t3.utils.dock.tabs;

/**
 * A {@link TabHolder} under the name some screens know it by.
 */
public class TabItemReference extends TabHolder
{
	public TabItemReference(TabItem2 item)
	{
		super(item);
	}
}
