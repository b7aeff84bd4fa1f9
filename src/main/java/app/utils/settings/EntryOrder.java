/*
 * Chooses whether the first or last documents of a set are taken, carrying a sort sign of 1 or -1,
 * with display-label and short-code conversions that both fall back to LAST_ENTRIES.
 */
package app.utils.settings;

import java.util.Arrays;

public enum EntryOrder
{
	FIRST_ENTRIES( 1 ), LAST_ENTRIES( -1 );

	private int sort;

	EntryOrder( final int sort )
	{
		this.sort = sort;
	}

	@Override
	public String toString()
	{
		if ( this == FIRST_ENTRIES )
			return "First documents of the set";
		if ( this == LAST_ENTRIES )
			return "Last documents of the set";

		return super.toString();
	}

	public static EntryOrder fromString( final String string )
	{
		return Arrays.stream( values() )
					 .filter( dateFormatEnum -> dateFormatEnum.toString().equals( string ) )
					 .findFirst()
					 .orElse( LAST_ENTRIES );
	}

	public String encode()
	{
		if ( this == FIRST_ENTRIES )
			return "First";
		if ( this == LAST_ENTRIES )
			return "Last";

		return "";
	}

	public static EntryOrder decode( final Object encoded )
	{
		// Compares against "First" and "Last": "First" gives FIRST_ENTRIES, while "first" or null
		// gives LAST_ENTRIES.
		return Arrays.stream( values() )
					 .filter( dateFormatEnum -> dateFormatEnum.encode().equals( encoded ) )
					 .findFirst()
					 .orElse( LAST_ENTRIES );
	}

	public int getSort()
	{
		return sort;
	}
}
