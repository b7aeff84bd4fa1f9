package app.compare;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Rule for fields to match on and also fields to compare on.
 */
public class FieldMatchRule
{
	// Serialization version written by toMap
	public static final int jy = 1;
	/**
	 * Compared with equals in equals and hashCode, so it must not be null; the constructors store
	 * whatever they are given.
	 */
	public String fieldName = "";
	// How the field name is matched against document paths
	public PathMode matchType = PathMode.ABSOLUTE_PATH;

	/**
	 * The rule stores the arguments as given; no check is made on either.
	 */
	public FieldMatchRule(String fieldName, PathMode matchType)
	{
		this.fieldName = fieldName;
		this.matchType = matchType;
	}

	public FieldMatchRule(FieldMatchRule source)
	{
		fieldName = source.fieldName;
		matchType = source.matchType;
	}

	@Override
	public int hashCode() { return fieldName.hashCode() * 31 + matchType.toString().hashCode(); }

	@Override
	public boolean equals(Object obj)
	{
		if(obj == null) { return false; }
		if(!( obj instanceof FieldMatchRule)) { return false; }
		final FieldMatchRule other = (FieldMatchRule) obj;
		if(!fieldName.equals(other.fieldName)){return false;}
		return matchType.equals(other.matchType);
	}

	public Map toMap()
	{
		Map map = new HashMap();
		map.put("VERSION", jy);
		map.put("fieldName", fieldName);
		map.put("matchType", matchType.name());
		return map;
	}

	/**
	 * Decode a map which was previously encoded by toMap.
	 * Return null if the stored version is not supported.
	 */
	public static FieldMatchRule fromMap(Map map)
	{
		// Throws if VERSION is absent or not an Integer, since the unboxing fails before the
		// version check.
		int version = (Integer) map.get("VERSION");
		if(version == jy)
		{
			final String fieldName = (String) map.get("fieldName");
			// Throws IllegalArgumentException when the stored name is not a PathMode constant, and
			// on null.
			final PathMode matchType = PathMode.valueOf((String) map.get("matchType"));
			return new FieldMatchRule(fieldName, matchType);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Give fields in this class short aliases for a more compact representation
	 */
	public static void registerConverters(XStream xstream)
	{
		try
		{
			// Looking the field up by reflection makes a rename fail here as NoSuchFieldException
			// instead of silently aliasing nothing.
			xstream.aliasField("dM", FieldMatchRule.class, FieldMatchRule.class.getDeclaredField("jy").getName());
			xstream.aliasField("ex", FieldMatchRule.class, FieldMatchRule.class.getDeclaredField("matchType").getName());
		}
		catch(NoSuchFieldException ex)
		{
			// The remaining aliases are skipped after the first missing field, since both calls
			// share one try block.
			Logger.error(ex, "Field not found");
		}
	}
}
