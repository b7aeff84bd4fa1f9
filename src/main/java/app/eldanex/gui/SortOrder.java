package app.eldanex.gui;

enum SortOrder
{
	NATURAL("Natural order"),
	REVERSE("Reverse order");
	
	private final String displayValue;
	
	private SortOrder(final String displayValue) 
	{
		this.displayValue = displayValue;
	}
	
	@Override
	public String toString() 
	{
		return displayValue;
	}
	
	/**
	 * @param s The display value of a sort order.
	 * @return the sort order with the given display value, or null if there is none.
	 */
	public static SortOrder fromString(final String s)
	{
		if (NATURAL.toString().equals(s))
			return NATURAL;
		if (REVERSE.toString().equals(s))
			return REVERSE;
		return null;
	}
}
