/*
 * Describes a CSV import job made of a source export unit, CSV format options and the ImportTarget
 * held by ImportUnit. toMap flattens these into one versioned map, merging the target's entries at
 * the top level. fromMap reads the target fields back from top-level keys into a new ImportTarget,
 * attaches a data-masking unit when one can be built, and rebuilds the source and the options.
 * describe builds a multi-line display text and looks up the target connection's name.
 */
package t3.utils.export.importunit;

import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.task2.ConfigurationException;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.export.ConflictPolicy;
import app.utils.export.ExportUnit;
import t3.utils.export.formatoptions.CsvOptions;

public class CsvImportUnit extends ImportUnit
{
    private static final String VERSION = "1.0.0";

    private ExportUnit source;

    private final CsvOptions csvOptions;

    public CsvImportUnit(final ImportTarget target, final ExportUnit source, final CsvOptions csvOptions)
    {
        this.source = source;
        // target is not declared in this class; it is the field inherited from ImportUnit.
        this.target = target;
        this.csvOptions = csvOptions;
    }

    @Override
    public Map toMap()
    {
        Map retval = super.toMap();
        retval.put("version", VERSION);
        retval.put("type", "CSVImportUnit");
        // setSource accepts any value, so source can be null; in that case the "source" key is
        // left out.
        if (getSource() != null)
        {
            retval.put("source", getSource().toMap());
        }
        retval.put("csvOptions", csvOptions.toMap());
        // The target's entries are merged flat into the same map, so a target key equal to one
        // written above would overwrite it.
        retval.putAll(target.toMap());

        return retval;
    }

    public CsvOptions getCsvOptions()
    {
        return csvOptions;
    }

    public static CsvImportUnit fromMap(Map map)
    {
        // Only "1.0.0" is accepted; a missing version makes the equals call throw a
        // NullPointerException.
        String version = (String) map.get("version");
        if (version.equals(VERSION))
        {
            UUID connectionUUID = null;
            // connectionUUID is optional and stays null when absent.
            if (map.containsKey("connectionUUID"))
            {
                connectionUUID = UUID.fromString((String) map.get("connectionUUID"));
            }
            String database = (String) map.get("targetDatabase");
            String collection = (String) map.get("targetCollection");
            // valueOf throws when insertionMode does not name a ConflictPolicy constant.
            ConflictPolicy policy = ConflictPolicy.valueOf((String) map.get("insertionMode"));
            ExportUnit source = ExportUnit.parseUnit((Map) map.get("source"));
            CsvOptions csvOptions = CsvOptions.fromMap((Map) map.get("csvOptions"));
            if (csvOptions == null)
            {
                // Options are required, so a null result is a configuration error rather than a
                // default.
                throw new ConfigurationException("CSVImportUnit: null CSV Options");
            }

            final ImportTarget target = new ImportTarget(connectionUUID, database, collection, policy);
            try
            {
                // Building the masking unit is treated as optional: any exception is logged, and
                // the target is kept without a masking unit.
                target.withMaskingUnit(DataMaskingUnit.fromMap(new DataMaskingJob(), (Map) map.get("dmUnit")));
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            return new CsvImportUnit(target, source, csvOptions);
        }
        throw new ConfigurationException("CSVImportUnit: invalid file version: " + version);
    }

    @Override
    public String describe()
    {
        // findConnection2 may return null, for example after the connection was removed; the text
        // then shows a placeholder instead of a name.
        final Connection4 connection = ConnectionManager2.getInstance().findConnection2(target.getConnectionId());
        return "Source: " + getSource().toString() + "\nTarget: " + target.getDatabase() + "." + target.getCollection() + "@" + (connection == null ? "<Connection not found>" : connection.getName()) + "\n\nOptions:" + csvOptions.describe();
    }

    public ExportUnit getSource()
    {
        return source;
    }

    public void setSource(ExportUnit source)
    {
        this.source = source;
    }
}
