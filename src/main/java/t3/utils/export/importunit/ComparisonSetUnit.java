/*
 * Wraps a comparison set as an export unit and turns it into a versioned map and back. toMap
 * writes the current VERSION, a fixed type tag and the set's own map. fromMap reads the version
 * and passes the map to one of two readers. The current reader delegates to ComparisonSet.fromMap.
 * The legacy reader rebuilds a set from single source and target connection ids and a list of
 * comparison configs. The accessors and getDescription pass straight through to the wrapped set.
 */
package t3.utils.export.importunit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.compare.ComparisonConfig;
import app.compare.treeview.TreeDiffRow;
import app.task2.ExportUnit;
/**
 * A comparison/synchronization task, consisting of a set of comparisons
 * and the affected connections.
 */
public class ComparisonSetUnit extends ExportUnit
{
    /**
     * toMap writes this value and fromMap matches it; if it changes, maps carrying the old value
     * are rejected by fromMap unless that old value is "1.0.0".
     */
    private static final String VERSION = "1.0.1";
    private t3.compare.ui.ComparisonSet comparisonSet;

    public ComparisonSetUnit(final t3.compare.ui.ComparisonSet comparisonSet)
    {
        this.comparisonSet = comparisonSet;
    }

    public t3.compare.ui.ComparisonSet getComparisonSet()
    {
        return comparisonSet;
    }

    public List getSourceConnectionIds()
    {
        return comparisonSet.getSourceConnectionIds();
    }

    public List getTargetConnectionIds()
    {
        return comparisonSet.getTargetConnectionIds();
    }

    @Override
    public Map toMap()
    {
        // LinkedHashMap keeps insertion order, so the keys are written as VERSION, type,
        // comparisonSet.
        final Map<String, Object> map = new LinkedHashMap<>();
        map.put("VERSION", VERSION);
        map.put("type", "DCSUnit");
        map.put("comparisonSet", comparisonSet.toMap());
        return map;
    }

    public static ComparisonSetUnit fromMap(final Map map)
    {
        final Object version = map.get("VERSION");
        // A missing or non-string VERSION is treated as the current version, so such a map goes
        // through fromMapCurrent.
        final String versionString = version instanceof String ? (String) version : VERSION;

        if (versionString.equals(VERSION))
        {
            return fromMapCurrent(map);
        }
        else if (versionString.equals("1.0.0"))
        {
            return fromLegacyMap(map);
        }

        // Any other version string, for example "1.0.2", ends here.
        throw new IllegalArgumentException("Could not deserialize DCS. Unknown version number");
    }

    private static ComparisonSetUnit fromMapCurrent(final Map map)
    {
        t3.compare.ui.ComparisonSet comparisonSet;
        try
        {
            // If the nested entry is not a Map, the cast throws inside the try.
            comparisonSet = t3.compare.ui.ComparisonSet.fromMap((Map<String, Object>) map.get("comparisonSet"));
            return new ComparisonSetUnit(comparisonSet);
        }
        catch (Exception e)
        {
            // Any failure while reading the nested map is logged, and an empty comparison set is
            // returned in place of propagating the error.
            Logger.error(e);
            return new ComparisonSetUnit(new t3.compare.ui.ComparisonSet());
        }
    }

    /**
     * Reads the 1.0.0 layout. Each connection id key is optional and, when present, becomes a
     * one-element id list. A missing id stays null and is passed on as null to
     * ComparisonConfig.fromMap.
     */
    public static ComparisonSetUnit fromLegacyMap(final Map map)
    {
        final t3.compare.ui.ComparisonSet comparisonSet = new t3.compare.ui.ComparisonSet();
        UUID sourceConnectionId = null;
        if (map.containsKey("sourceConnectionId"))
        {
            sourceConnectionId = UUID.fromString((String) map.get("sourceConnectionId"));
            comparisonSet.setSourceConnectionIds(List.of(UUID.fromString((String) map.get("sourceConnectionId"))));
        }

        UUID targetConnectionId = null;
        if (map.containsKey("targetConnectionId"))
        {
            targetConnectionId = UUID.fromString((String) map.get("targetConnectionId"));
            comparisonSet.setTargetConnectionIds(List.of(UUID.fromString((String) map.get("targetConnectionId"))));
        }


        List filterTableTreeRows = new ArrayList();
        // The comparisonConfigs list is required here: if it is missing, iterating it throws, and
        // unlike fromMapCurrent this method catches nothing.
        for (Object configObject: (List) map.get("comparisonConfigs"))
        {
            final Map configMap = (Map) configObject;
            final ComparisonConfig config = ComparisonConfig.fromMap(configMap, sourceConnectionId, targetConnectionId);
            // Configs for which ComparisonConfig.fromMap returns null are skipped, so the set can
            // hold fewer rows than the input list.
            if (config == null)
            {
                continue;
            }
            filterTableTreeRows.add(new TreeDiffRow(config));
        }

        comparisonSet.setComparisons(filterTableTreeRows);

        return new ComparisonSetUnit(comparisonSet);
    }

    @Override
    public String getDescription()
    {
        return comparisonSet.toDisplayString();
    }
}
