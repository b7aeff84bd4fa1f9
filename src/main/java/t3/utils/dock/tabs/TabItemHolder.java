package t3.utils.dock.tabs;

/**
 * A {@link TabHolder} under the name some screens know it by.
 */
public class TabItemHolder extends TabHolder
{
	public TabItemHolder(TabItem2 item)
	{
		super(item);
	}
}
