/*
 * Maps each application tab to its AppFeature and converts tabs to and from two text forms: a
 * display label through toString and fromString, and a short code through encode and decode. Both
 * lookups scan values() in declaration order and fall back to COLLECTION_VIEW when nothing
 * matches.
 */
package app.utils.settings;

import java.util.Arrays;

import app.utils.AppFeature;

public enum AppTab
{
	COLLECTION_VIEW( AppFeature.COLLECTION_TAB ),
	INTELLISHELL( AppFeature.INTELLISHELL ),
	SQL( AppFeature.SQL_QUERY ),
	AGGREGATION_BUILDER( AppFeature.AGGREGATION_EDITOR );

	private final AppFeature appFeature;

	AppTab( final AppFeature appFeature )
	{
		this.appFeature = appFeature;
	}

	public AppFeature getAppFeature()
	{
		return appFeature;
	}

	@Override
	public String toString()
	{
		if ( this == COLLECTION_VIEW )
			return "Collection/View Tab";
		if ( this == INTELLISHELL )
			return "IntelliShell";
		if ( this == SQL )
			return "SQL Tab";
		if ( this == AGGREGATION_BUILDER )
			return "Aggregation Editor";

		return super.toString();
	}

	public static AppTab fromString( final String string )
	{
		// Matches by display label, so "SQL Tab" gives SQL, while the code "SQL" or null gives
		// COLLECTION_VIEW.
		return Arrays.stream( values() )
					 .filter( dateFormatEnum -> dateFormatEnum.toString().equals( string ) )
					 .findFirst()
					 .orElse( COLLECTION_VIEW );
	}

	public String encode()
	{
		if ( this == COLLECTION_VIEW )
			return "CV";
		if ( this == INTELLISHELL )
			return "IntelliShell";
		if ( this == SQL )
			return "SQL";
		if ( this == AGGREGATION_BUILDER )
			return "Agg";
		return "";
	}

	public static AppTab decode( final Object encoded )
	{
		// Only an equal String code matches; any other object type or null falls back.
		return Arrays.stream( values() )
					 .filter( dateFormatEnum -> dateFormatEnum.encode().equals( encoded ) )
					 .findFirst()
					 .orElse( COLLECTION_VIEW );
	}
}
