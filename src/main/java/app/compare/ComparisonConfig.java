/*
 * Holds every option that drives a compare run (source and target collection configs, how
 * documents are matched, which fields are compared or ignored, batch size and numeric flags) and
 * converts it to and from a plain map. toMap writes a version-2 map with every key; fromMap reads
 * maps leniently and fills defaults for anything absent, while fromMapStrict demands every key and
 * is what copy uses to clone through a round trip. The three constructors chain, each later one
 * overwriting defaults set by the earlier. The setters for the three field matchers refill the
 * existing final matchers in place, so references already handed out by the getters stay current.
 */
package app.compare;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.datefilter.StringEscaper;
import app.utils.settings.FieldChecker;

/**
 * Holds all options used to control compare
 */
public class ComparisonConfig
{
	// Serialization version written by toMap
	private static final int jy = 2;

	// Default match fields, matching on _id
	public static final FieldMatcher jz = new FieldMatcher();
	// Default batch size
	public static final int jA = 1000;
	// Default float comparison tolerance
	public static final double jB = 0.000001;

	// Source and target collection configs
	private final CollectionConfig jC, jD;
	// Match on id
	private boolean jE;
	// Match fields
	private final FieldMatcher jF;
	// Compare mode
	private FieldSelection jG;
	// Comparison fields and ignored fields
	private final FieldMatcher jH, jI;
	// Batch size
	private int jJ;
	// Numbers equal, compare floats with tolerance, treat null as missing
	private boolean jK, jL, jN;
	// Float comparison tolerance
	private double jM;

	/**
	 * Fills the shared default matcher once at class load; getEffectiveMatchFields hands out this
	 * same instance, so any change made through that reference reaches every config that matches
	 * on id.
	 */
	static
	{
		jz.add(new FieldMatchRule("_id", PathMode.N_A));
	}

	/**
	 * Constructs a comparison config. Batch size and flags get defaults.
	 * @param matchOnId flag indicating if we're matching on id rather than explicitly on match fields
	 */
	public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig, boolean matchOnId,
		FieldMatcher matchFields, FieldSelection compareMode, FieldMatcher comparisonFields,
		FieldMatcher ignoredFields)
	{
		// The collection configs and compare mode are stored as given, while null matchers are
		// swapped for empty ones so the setters, equals and hashCode, which iterate or clear them,
		// never meet null.
		this.jC = sourceConfig;
		this.jD = targetConfig;
		this.jE = matchOnId;
		if(matchFields == null)
		{
			matchFields = new FieldMatcher();
		}
		this.jF = matchFields;
		this.jG = compareMode;
		if(comparisonFields == null)
		{ comparisonFields = new FieldMatcher(); }
		this.jH = comparisonFields;
		if(ignoredFields == null)
		{ ignoredFields = new FieldMatcher(); }
		this.jI = ignoredFields;
		// Defaults are batch size jA (1000), numbersEqual false and treatNullAsMissing true;
		// compareFloatsWithTolerance and the tolerance keep Java's field defaults of false and
		// 0.0, not jB.
		jJ = jA;
		jK = false;
		jN = true;
	}

	public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig, boolean matchOnId,
		FieldMatcher matchFields, FieldSelection compareMode, FieldMatcher comparisonFields,
		FieldMatcher ignoredFields, int batchSize, boolean numbersEqual,
		boolean compareFloatsWithTolerance, double floatComparisonTolerance)
	{
		// The base constructor runs first, so the explicit values below overwrite its defaults.
		this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode,
			comparisonFields, ignoredFields);
		this.jJ = batchSize;
		this.jK = numbersEqual;
		this.jL = compareFloatsWithTolerance;
		this.jM = floatComparisonTolerance;
	}

	public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig, boolean matchOnId,
		FieldMatcher matchFields, FieldSelection compareMode, FieldMatcher comparisonFields,
		FieldMatcher ignoredFields, int batchSize, boolean numbersEqual,
		boolean compareFloatsWithTolerance, double floatComparisonTolerance, boolean treatNullAsMissing)
	{
		// treatNullAsMissing is the only value this overload adds on top of the chain; it replaces
		// the base default of true.
		this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode,
			comparisonFields, ignoredFields, batchSize, numbersEqual, compareFloatsWithTolerance,
			floatComparisonTolerance);
		this.jN = treatNullAsMissing;
	}

	/**
	 * Clones by round-tripping through toMap and fromMapStrict; the strict reader accepts the
	 * result because toMap writes every key that reader requires.
	 */
	public ComparisonConfig copy()
	{
		return ComparisonConfig.fromMapStrict(toMap());
	}

	/**
	 * Lenient reader for stored configs. Only VERSION and the two collection configs are required,
	 * and missing ones raise IllegalStateException naming them. The collection configs are rebuilt
	 * through fromVersionedMap with the given database UUIDs, and every other option falls back to
	 * a default when absent or unparsable.
	 */
	public static ComparisonConfig fromMap(Map map, UUID sourceDbUuid, UUID targetDbUuid)
		throws IllegalStateException
	{
		Set missingFields = FieldChecker.keysNotIn(Sets.newHashSet("VERSION", "sourceCollectionConfig",
			"targetCollectionConfig"), map);
		if(!missingFields.isEmpty())
		{
			throw new IllegalStateException("Comparison config has missing fields: " + missingFields);
		}
		FieldMatcher matchFields = null;
		FieldMatcher comparisonFields = null;
		FieldMatcher ignoredFields = null;
		String batchSizeStr = null;
		String numbersEqualStr = null;
		String compareFloatsWithToleranceStr = null;
		String toleranceStr = null;
		boolean treatNullAsMissing = true;

		// VERSION must hold an Integer. A version other than 1 or 2 skips all the reads below, so
		// such a map gets defaults for everything except matchOnId, compareMode and
		// treatNullAsMissing, which are read whatever the version.
		int version = (Integer) map.get("VERSION");
		// Field lists, batch size and numeric options are read for version 1 and version 2 maps.
		if(version == 1 || version == jy)
		{
			matchFields = FieldMatcher.fromMaps((List) map.get("matchFields"));
			comparisonFields = FieldMatcher.fromMaps((List) map.get("comparisonFields"));
			ignoredFields = FieldMatcher.fromMaps((List) map.get("ignoredFields"));
			batchSizeStr = (String) map.get("batchSize");
			numbersEqualStr = (String) map.get("numbersEqual");
			compareFloatsWithToleranceStr = (String) map.get("compareFloatsWithTolerance");
			toleranceStr = (String) map.get("floatComparisonTolerance");
		}
		// A missing match field list falls back to a new matcher built from jz, not to an empty
		// one, so a map without matchFields still matches on _id even when matchOnId is false.
		if(matchFields == null) { matchFields = new FieldMatcher(jz); }
		if(comparisonFields == null) { comparisonFields = new FieldMatcher(); }
		if(ignoredFields == null) { ignoredFields = new FieldMatcher(); }
		int batchSize;
		// For example, batchSize "250" gives 250, while "abc" or an absent key gives jA, which is
		// 1000.
		if(batchSizeStr == null)
		{
			batchSize = jA;
		}
		else
		{
			try
			{
				batchSize = Integer.parseInt(batchSizeStr);
			}
			catch(NumberFormatException nfe)
			{
				batchSize = jA;
			}
		}
		boolean numbersEqual;
		// Only the exact string "true" sets a flag; "TRUE", "yes" or any other text reads as
		// false.
		if(numbersEqualStr == null)
		{ numbersEqual = false; }
		else
		{ numbersEqual = numbersEqualStr.equals("true"); }
		boolean compareFloatsWithTolerance;
		if(compareFloatsWithToleranceStr == null)
		{ compareFloatsWithTolerance = false; }
		else
		{
			compareFloatsWithTolerance = compareFloatsWithToleranceStr.equals("true");
		}
		double floatComparisonTolerance;
		// For example, "1e-3" parses to 0.001, and absent or malformed text gives jB (0.000001),
		// unlike the constructors, which leave the tolerance at 0.0.
		if(toleranceStr == null)
		{
			floatComparisonTolerance = jB;
		}
		else
		{
			try
			{
				floatComparisonTolerance = Double.parseDouble(toleranceStr);
			}
			catch(NumberFormatException nfe)
			{
				floatComparisonTolerance = jB;
			}
		}
		// Unlike the string options above, treatNullAsMissing is stored as a Boolean, and it stays
		// true when the key is absent.
		if(map.get("treatNullAsMissing") != null)
		{
			treatNullAsMissing = (Boolean) map.get("treatNullAsMissing");
		}
		// matchOnId defaults to true only when the key is absent; a present key holding null fails
		// on unboxing.
		return new ComparisonConfig(CollectionConfig.fromVersionedMap((Map) map.get("sourceCollectionConfig"), sourceDbUuid),
			CollectionConfig.fromVersionedMap((Map) map.get("targetCollectionConfig"), targetDbUuid),
			map.containsKey("matchOnId") ? (Boolean) map.get("matchOnId") : true,
			matchFields,
			FieldSelection.fromString((String) map.get("compareMode")),
			comparisonFields,
			ignoredFields,
			batchSize,
			numbersEqual,
			compareFloatsWithTolerance,
			floatComparisonTolerance,
			treatNullAsMissing
				);
	}

	/**
	 * Strict reader for maps in the shape toMap writes. Any of the listed keys missing raises
	 * IllegalStateException, and the collection configs are rebuilt with CollectionConfig.fromMap
	 * instead of being tied to database UUIDs.
	 */
	public static ComparisonConfig fromMapStrict(Map map)
		throws IllegalStateException
	{
		Set missingFields = FieldChecker.keysNotIn(Sets.newHashSet("VERSION", "sourceCollectionConfig", "targetCollectionConfig",
			"matchOnId", "matchFields", "compareMode", "comparisonFields", "ignoredFields", "batchSize",
			"numbersEqual", "compareFloatsWithTolerance", "treatNullAsMissing")
			, map);
		if(!missingFields.isEmpty())
		{
			throw new IllegalStateException("Comparison config has missing fields: " + missingFields);
		}
		final FieldMatcher matchFields = FieldMatcher.fromMaps((List) map.get("matchFields"));
		final FieldMatcher comparisonFields = FieldMatcher.fromMaps((List) map.get("comparisonFields"));
		final FieldMatcher ignoredFields = FieldMatcher.fromMaps((List) map.get("ignoredFields"));
		final String batchSizeStr = (String) map.get("batchSize");
		int batchSize;
		// These two flags must be the strings toMap writes; only a value equal to "true" counts as
		// set.
		final boolean numbersEqual = (map.get("numbersEqual")).equals("true");
		final boolean compareFloatsWithTolerance = (map.get("compareFloatsWithTolerance")).equals("true");
		final String toleranceStr = (String) map.get("floatComparisonTolerance");
		double floatComparisonTolerance;
		final boolean treatNullAsMissing = (Boolean) map.get("treatNullAsMissing");
		// Unparsable numbers fall back to jA and jB instead of failing, as in fromMap.
		try
		{
			batchSize = Integer.parseInt(batchSizeStr);
		}
		catch(NumberFormatException nfe)
		{
			batchSize = jA;
		}
		try
		{
			floatComparisonTolerance = Double.parseDouble(toleranceStr);
		}
		catch(NumberFormatException nfe)
		{
			floatComparisonTolerance = jB;
		}

		return new ComparisonConfig(CollectionConfig.fromMap((Map) map.get("sourceCollectionConfig")),
			CollectionConfig.fromMap((Map) map.get("targetCollectionConfig")),
			(Boolean) map.get("matchOnId"),
			matchFields,
			FieldSelection.fromString((String) map.get("compareMode")),
			comparisonFields,
			ignoredFields,
			batchSize,
			numbersEqual,
			compareFloatsWithTolerance,
			floatComparisonTolerance,
			treatNullAsMissing
		);
	}

	/**
	 * Writes VERSION jy and every option. Batch size, the two numeric flags and the tolerance
	 * become strings (1000 becomes "1000", a tolerance of 0.000001 becomes "1.0E-6"), whereas
	 * matchOnId and treatNullAsMissing stay Booleans, which is the shape both readers expect.
	 * LinkedHashMap keeps the keys in insertion order.
	 */
	public Map toMap()
	{
		final Map map = new LinkedHashMap<>();
		map.put("VERSION", jy);
		map.put("sourceCollectionConfig", jC.toMap());
		map.put("targetCollectionConfig", jD.toMap());
		map.put("matchOnId", jE);
		map.put("matchFields", jF.toMaps());
		map.put("compareMode", jG.toString());
		map.put("comparisonFields", jH.toMaps());
		map.put("ignoredFields", jI.toMaps());
		map.put("batchSize", "" + jJ);
		map.put("numbersEqual", jK ? "true" : "false");
		map.put("compareFloatsWithTolerance", jL ? "true" : "false");
		map.put("floatComparisonTolerance", "" + jM);
		map.put("treatNullAsMissing", jN);
		return map;
	}



	public CollectionConfig getSourceConfig()
	{
		return jC;
	}

	public CollectionConfig getTargetConfig()
	{
		return jD;
	}

	public boolean isMatchOnId()
	{
		return jE;
	}

	public void setMatchOnId(boolean idSelected)
	{
		this.jE = idSelected;
	}

	/**
	 * When matching on id the shared default jz (only _id) is returned and jF is ignored; jF is
	 * kept, though, so setting matchOnId back to false restores the explicit fields.
	 */
	public FieldMatcher getEffectiveMatchFields()
	{
		if(jE)
		{
			return jz;
		}
		else
		{
			return jF;
		}
	}

	public FieldMatcher getMatchFields()
	{
		return jF;
	}

	/**
	 * Get concatenated match fields, for compactly showing on the GUI
	 */
	public String describeMatchFields()
	{
		// Joins the escaped names of the effective match fields with ", "; fields a and b give "a,
		// b" when escaping leaves those names unchanged.
		final StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		final FieldMatcher sourceFields = getEffectiveMatchFields();
		for(FieldMatchRule field : sourceFields)
		{
			if(!isFirst)
			{
				sb.append(", ");
			}
			sb.append(StringEscaper.TextEscaper.escape(field.fieldName));
			isFirst = false;
		}
		return sb.toString();
	}

	public void setMatchFields(FieldMatcher newSourceFields)
	{
		// Refills the final matcher instead of replacing it. Passing jF itself would clear it
		// before the loop reads it, leaving it empty.
		jF.clear();
		for(FieldMatchRule field : newSourceFields)
		{
			jF.add(field);
		}
	}

	public FieldSelection getCompareMode()
	{
		return jG;
	}

	public void setCompareMode(FieldSelection compareMode)
	{
		this.jG = compareMode;
	}

	public FieldMatcher getComparisonFields()
	{
		return jH;
	}

	/**
	 * Get concatenated comparison fields, for compactly showing on the GUI
	 */
	public String describeComparisonFields()
	{
		// ALL_FIELDS returns a fixed label, and SPECIFIC_FIELDS lists the comparison fields; any
		// other mode lists the ignored fields after the "All fields, except: " prefix. Rules
		// matched at any occurrence get " (any)", for example "All fields, except: a, b (any)".
		final boolean selectedFields = jG == FieldSelection.SPECIFIC_FIELDS;
		if(getCompareMode() == FieldSelection.ALL_FIELDS)
		{
			return "All Fields";
		}
		final FieldMatcher fields;
		final StringBuilder sb = new StringBuilder();
		if(selectedFields)
		{
			fields = this.jH;
		}
		else
		{
			fields = jI;
			sb.append("All fields, except: ");
		}
		boolean isFirst = true;
		for(FieldMatchRule field : fields)
		{
			if(!isFirst)
			{
				sb.append(", ");
			}
			sb.append(StringEscaper.TextEscaper.escape(field.fieldName));
			if(field.matchType == PathMode.ANY_OCCURRENCE)
			{
				sb.append(" (any)");
			}
			isFirst = false;
		}
		return sb.toString();
	}

	public void setComparisonFields(FieldMatcher newComparisonFields)
	{
		// Same in-place refill as setMatchFields, so references from getComparisonFields see the
		// new rules.
		jH.clear();
		for(FieldMatchRule field : newComparisonFields)
		{
			jH.add(field);
		}
	}

	/**
	 * @return rules for fields which are ignored during the diff
	 */
	public FieldMatcher getIgnoredFields()
	{
		return jI;
	}

	public void setIgnoredFields(FieldMatcher newIgnoredFields)
	{
		// Same in-place refill, so references from getIgnoredFields see the new rules.
		jI.clear();
		for(FieldMatchRule field : newIgnoredFields)
		{
			jI.add(field);
		}
	}

	public int getBatchSize()
	{
		return jJ;
	}

	public void setBatchSize(int batchSize)
	{
		this.jJ = batchSize;
	}

	public boolean isNumbersEqual()
	{
		return jK;
	}

	public void setNumbersEqual(boolean numbersEqual)
	{
		this.jK = numbersEqual;
	}

	public boolean isCompareFloatsWithTolerance()
	{
		return jL;
	}

	public void setCompareFloatsWithTolerance(boolean compareFloatsWithTolerance)
	{
		this.jL = compareFloatsWithTolerance;
	}

	public double getFloatComparisonTolerance()
	{
		return jM;
	}

	public void setFloatComparisonTolerance(double floatComparisonTolerance)
	{
		this.jM = floatComparisonTolerance;
	}

	public void setTreatNullAsMissing(boolean treatNullAsMissing)
	{
		this.jN = treatNullAsMissing;
	}

	/**
	 * Whether nulls and missing fields are treated as the same
	 */
	public boolean isTreatNullAsMissing()
	{
		return jN;
	}

	public boolean isValid()
	{
		return true;
	}

	/**
	 * Compares the collection configs and compare mode, then the match, comparison and ignored
	 * matchers element by element, then batch size and numbersEqual; the remaining options take no
	 * part.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(this == o) { return true; }
		if(o == null || getClass() != o.getClass()) { return false; }
		final ComparisonConfig that = (ComparisonConfig) o;
		if(!Objects.equals(jC, that.jC))
		{
			return false;
		}
		if(!Objects.equals(jD, that.jD))
		{
			return false;
		}
		if(this.jG != that.jG){return false;}
		if(this.jF == null)
		{
			if(that.jF == null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			if(that.jF == null)
			{
				return false;
			}
			else if(this.jF.size() != that.jF.size())
			{
				return false;
			}
			else
			{
				// Order matters here, so the same rules in a different order make the configs
				// unequal.
				for(int i = 0; i < jF.size(); i++)
				{
					final FieldMatchRule aFields = jF.get(i), bFields = that.jF.get(i);
					if(!aFields.equals(bFields))
					{
						return false;
					}
				}
				if(this.jH == null)
				{
					if(that.jH == null)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
				else
				{
					if(that.jH == null)
					{
						return false;
					}
					else if(this.jH.size() != that.jH.size())
					{
						return false;
					}
					else
					{
						for(int i = 0; i < jH.size(); i++)
						{
							final FieldMatchRule aFields = jH.get(i), bFields = that.jH.get(i);
							if(!aFields.equals(bFields))
							{
								return false;
							}
						}
						if(this.jI == null)
						{
							if(that.jI == null)
							{
								return true;
							}
							else
							{
								return false;
							}
						}
						else
						{
							if(that.jI == null)
							{
								return false;
							}
							else if(this.jI.size() != that.jI.size())
							{
								return false;
							}
							else
							{
								for(int i = 0; i < jI.size(); i++)
								{
									final FieldMatchRule aFields = jI.get(i), bFields = that.jI.get(i);
									if(!aFields.equals(bFields))
									{
										return false;
									}
								}
								if(this.jJ != that.jJ)
								{
									return false;
								}
								if(this.jK != that.jK)
								{
									return false;
								}
								return true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Mixes the same values that equals compares, in the same order, with the usual 31 multiplier.
	 */
	@Override
	public int hashCode()
	{
		int result = jC != null ? jC.hashCode() : 0;
		result = 31 * result + (jD != null ? jD.hashCode() : 0);
		result = 31 * result + jG.hashCode();
		for(FieldMatchRule field : jF)
		{
			result = 31 * result + (field != null ? field.hashCode() : 0);
		}
		for(FieldMatchRule field : jH)
		{
			result = 31 * result + (field != null ? field.hashCode() : 0);
		}
		for(FieldMatchRule field : jI)
		{
			result = 31 * result + (field != null ? field.hashCode() : 0);
		}
		result = 31 * result + jJ;
		result = 31 * result + (jK ? 1 : 0);
		return result;
	}

	/**
	 * Shows only the two collection configs.
	 */
	@Override
	public String toString()
	{
		return "ComparisonConfigData{" +
						"sourceCollectionConfig=" + jC +
						", targetCollectionConfig=" + jD +
						'}';
	}

	/**
	 * Give fields in this class short aliases for a more compact representation
	 */
	public static void registerConverters(XStream mapper)
	{
		// Each field is looked up by reflection, so a missing field raises NoSuchFieldException;
		// it is logged, and none of the aliases after it get registered.
		try
		{
			mapper.aliasField("dM", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jy").getName());
			mapper.aliasField("dN", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jz").getName());
			mapper.aliasField("dO", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jA").getName());
			mapper.aliasField("dP", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jB").getName());
			mapper.aliasField("dQ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jC").getName());
			mapper.aliasField("dR", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jD").getName());
			mapper.aliasField("dS", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jE").getName());
			mapper.aliasField("dT", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jF").getName());
			mapper.aliasField("dU", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jG").getName());
			mapper.aliasField("dV", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jH").getName());
			mapper.aliasField("dW", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jI").getName());
			mapper.aliasField("dX", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jJ").getName());
			mapper.aliasField("dY", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jK").getName());
			mapper.aliasField("dZ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jL").getName());
			mapper.aliasField("ea", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jM").getName());
			mapper.aliasField("eb", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jN").getName());
		}
		catch(NoSuchFieldException ex)
		{
			Logger.error(ex, "Field not found");
		}
	}
}
