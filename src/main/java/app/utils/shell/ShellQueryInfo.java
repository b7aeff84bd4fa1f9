/*
 * Describes a find query for the shell: ShellQuery holds database and collection, while filter,
 * projection, sort, skip and limit are fixed at construction. Cursor options are added later by
 * applyOptions from an options Document. Each option stays null until its key appears, and its
 * getter wraps it in Optional so callers can tell unset from set; toString lists every field,
 * labelling the projection "fields".
 */
package app.utils.shell;

import com.mongodb.client.model.Collation;

import java.util.Optional;

import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;

import app.utils.ConversionException;
import app.utils.MongoUtils;

/**
 * The ShellQueryInfo class represents a query that can be run in a shell.<br>
 */
public class ShellQueryInfo
    extends ShellQuery
    {
    private final Document query;
    private final Document projection;
    private final Document sort;
    private final int skip;
    private final int limit;
    /**
     * Optional cursor settings, null until applyOptions sees the matching key.
     */
    private Long maxTimeMS;
    private Boolean noCursorTimeout;
    private Boolean allowPartialResults;
    private Integer batchSize;
    private Collation collation;
    private BsonValue hint;

    private Bson max;
    private Bson min;
    private Boolean returnKey;
    private Boolean showRecordId;

    /**
     * The Documents are stored as given without copying, so later changes by the caller show
     * through the getters.
     */
    ShellQueryInfo(
            String aDatabase, String aCollection, Document aQuery, Document aProjection, Document aSort, int aSkip,
            int aLimit
                  )
        {
        super( aDatabase, aCollection );
        query = aQuery;
        projection = aProjection;
        sort = aSort;
        skip = aSkip;
        limit = aLimit;
        }

    public Document getQuery()
        {
        return query;
        }

    public Document getProjection()
        {
        return projection;
        }

    public Document getSort()
        {
        return sort;
        }

    public int getSkip()
        {
        return skip;
        }

    public int getLimit()
        {
        return limit;
        }

    /**
     * Apply further options to this query.<br>
     *
     * @param aOptions a {@link Document} holding the query options.
     *
     * @throws ConversionException if an option cannot be converted
     */
    public void applyOptions(Document aOptions) throws ConversionException {
        // Keys that are absent leave earlier values untouched, so repeated calls accumulate.
        // maxTimeMS and batchSize are read with getDouble and rounded, so they must be stored as
        // Double; for example 1500.6 becomes 1501.
        if ( aOptions.containsKey( "maxTimeMS" ) )
            maxTimeMS = Math.round( aOptions.getDouble( "maxTimeMS" ) );
        if ( aOptions.containsKey( "noCursorTimeout" ) )
            noCursorTimeout = aOptions.getBoolean( "noCursorTimeout" );
        if ( aOptions.containsKey( "allowPartialResults" ) )
            allowPartialResults = aOptions.getBoolean( "allowPartialResults" );
        if ( aOptions.containsKey( "batchSize" ) )
            batchSize = (int) Math.round( aOptions.getDouble( "batchSize" ) );
        // The collation value must be a Document, which MongoUtils converts.
        if ( aOptions.containsKey( "collation" ) )
            collation = MongoUtils.toCollation((Document) aOptions.get("collation"));
        // When getHint yields an empty Optional, hint stays null even though the key is present.
        if ( aOptions.containsKey( "hint" ) )
            hint = (BsonValue) MongoUtils.getHint(aOptions).orElse(null);
        // max and min must be Documents; they are kept and returned as Bson.
        if ( aOptions.containsKey( "max" ) )
            max = (Document) aOptions.get( "max" );
        if ( aOptions.containsKey( "min" ) )
            min = (Document) aOptions.get( "min" );
        if ( aOptions.containsKey( "returnKey" ) )
            returnKey = aOptions.getBoolean( "returnKey" );
        if ( aOptions.containsKey( "showRecordId" ) )
            showRecordId = aOptions.getBoolean( "showRecordId" );
        }

    public Optional<Long> getMaxTimeMS()
        {
        return Optional.ofNullable( maxTimeMS );
        }

    public Optional<Boolean> getNoCursorTimeout()
        {
        return Optional.ofNullable( noCursorTimeout );
        }

    public Optional<Boolean> getAllowPartialResults()
        {
        return Optional.ofNullable( allowPartialResults );
        }

    public Optional<Integer> getBatchSize()
        {
        return Optional.ofNullable( batchSize );
        }

    public Optional<Collation> getCollation()
        {
        return Optional.ofNullable( collation );
        }

    public Optional<BsonValue> getHint()
        {
        return Optional.ofNullable( hint );
        }

    public Optional<Bson> getMax()
        {
        return Optional.ofNullable( max );
        }

    public Optional<Bson> getMin()
        {
        return Optional.ofNullable( min );
        }

    public Optional<Boolean> getReturnKey()
        {
        return Optional.ofNullable( returnKey );
        }

    public Optional<Boolean> getShowRecordId()
        {
        return Optional.ofNullable( showRecordId );
        }

    @Override
    public String toString()
        {
        return "ShellQueryInfo{" + "database='" + getDatabase() + '\'' + ", collection='" + getCollection() + '\'' +
                ", query=" + query + ", fields=" + projection + ", sort=" + sort + ", skip=" +
                skip + ", limit=" + limit + ", maxTimeMS=" + maxTimeMS + ", noCursorTimeout=" + noCursorTimeout +
                ", allowPartialResults=" + allowPartialResults + ", batchSize=" + batchSize + ", collation=" +
                collation + ", hint=" + hint + ", max=" + max + ", min=" + min + ", returnKey=" + returnKey +
                ", showRecordId=" + showRecordId + '}';
        }
    }
