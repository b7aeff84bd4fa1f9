package t3.utils.dock.tabs;

/**
 * Holds a tab and follows it when it gets replaced
 */
public class TabHolder
{
	private TabItem2 tab;
	
	public TabHolder(TabItem2 item)
	{
		tab = item;
		// The callback moves the reference to the replacement, so getTab returns the current tab
		// after a swap.
		tab.addCallback((oldTab, newTab) -> this.tab = newTab);		
	}
	
	public TabItem2 getTabItem()
	{
		return tab;
	}

	public void dispose()
	{
		if (tab != null && !tab.isDisposed())
		{
			tab.dispose();
		}
	}

	/**
	 * @return The content of the current tab, or null once the tab is gone.
	 */
	public BaseComposite getContent()
	{
		if (tab == null || tab.isDisposed())
			return null;
		return tab.getContent();
	}
}
