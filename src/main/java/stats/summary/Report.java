/*
 * Holds the metadata of a statistics run, such as connection, user, source collection, query,
 * timestamps, limits, flags and document totals, plus the top-level summary. It is written to and
 * read from XML through XStreamFactory. A static initializer hands XStreamFactory a callback that
 * installs short element aliases and custom converters for the report and the summary types. That
 * registration happens when this class is initialized. readFrom accepts only a Report at the top
 * level and returns it as a DefaultStatistic.
 */
package stats.summary;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.function.Consumer;

import app.utils.XStreamFactory;

public class Report {

    public NamedSummary topLevelDoc;

    public String connectionInfoId;
    public String connectionInfo;

    public String userName;
    public String database;
    public String collection;
    public Date startTimestamp;
    public Date endTimestamp;
    public String path;
    public String file;
    public String queryBase;
    public String sortBase;
    public boolean isSaved;
    public String limit;
    public int docLimit;
    public boolean isOmitArrayElements;
    public boolean isAborted;
    public boolean isError;
    public long totalDocs;
    public boolean isView;

    static {
        // The cast gives the method reference its Consumer<XStream> target type for the registrar.
        XStreamFactory.registerConverterRegistrar((Consumer<XStream>) Report::registerConverters);
    }

    /**
     * Each alias fixes the short element name written for a class, and each converter defines how
     * an element's children are laid out. Changing either alters the XML produced, so documents
     * written under the old name or layout will not read back the same way.
     */
    private static void registerConverters(XStream xs) {
        xs.alias("AR", DefaultStatistic.class);
        xs.registerConverter(new ReportConverter());
        xs.alias("AN", StatsBase.class);
        xs.registerConverter(new StatsBaseConverter());
        xs.alias("FN", NamedSummary.class);
        xs.registerConverter(new NamedSummaryConverter());
        xs.alias("IN", TypedSummary.class);
        xs.registerConverter(new TypedSummaryConverter());
        xs.alias("BiSu", TypeCountSummary.class);
        xs.registerConverter(new TypeCountSummaryConverter());
        xs.alias("StSu", WhiteSpaceSummary.class);
        xs.registerConverter(new WhiteSpaceSummaryConverter());
        xs.alias("HiSu", NumericSummary.class);
        xs.registerConverter(new NumericSummaryConverter());
        xs.alias("HiSuEn", Bucket.class);
        xs.registerConverter(new BucketConverter());
        xs.alias("DaSu", SummaryRegistry.class);
        xs.registerConverter(new TimeBucketsConverter());
        xs.alias("BoSu", BooleanSummary.class);
        xs.registerConverter(new BooleanSummaryConverter());
        xs.alias("TVSu", TopValuesSummary.class);
        xs.registerConverter(new TopValuesSummaryConverter());
        xs.alias("OIN", CategoryCountsState.class);
        xs.registerConverter(new FieldsSummaryConverter());
        xs.alias("NGI", InstanceSummary.class);
        xs.registerConverter(new InstanceSummaryConverter());
        xs.alias("AIN", ArraySummary.class);
        xs.registerConverter(new ArraySummaryConverter());
    }

    /**
     * Writes the state of the stats to a stream.
     */
    public void writeTo(OutputStream s) {
        // Serialization goes through XStreamFactory, so the aliases and converters registered
        // above decide the output format.
        XStreamFactory.toXML(this, s);
    }

    public static DefaultStatistic readFrom(InputStream s) {
        Object v = XStreamFactory.fromXML(s);
        // Any other top-level object is rejected with an XStreamException naming its class.
        if (v instanceof Report) {
            return (DefaultStatistic)v;
        }
        throw new XStreamException("Unexpected data type "+v.getClass());
    }

    public DefaultStatistic asStatistic() {
        return (DefaultStatistic)this;
    }
}
