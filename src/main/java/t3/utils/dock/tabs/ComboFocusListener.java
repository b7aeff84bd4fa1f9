package t3.utils.dock.tabs;

/**
 * A {@link TabHolder} under the name some screens know it by.
 */
public class ComboFocusListener extends TabHolder
{
	public ComboFocusListener(TabItem2 item)
	{
		super(item);
	}
}
