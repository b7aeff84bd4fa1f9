/*
 * Caches server statistics fetched through the connection's fetcher, one cache for per-name
 * documents from fetchDbStats and one for per-database-and-collection stats from fetchCollStats. A
 * refresh puts a placeholder under the key before starting the load, so concurrent callers skip
 * duplicate fetches, and it reloads an entry only once it is older than MAX_AGE_MS. Each key has a
 * RequestTracker that numbers requests and decides whether a finished result may be stored.
 * Callers can block on the tracker's latest future through fetchStats. Each cache map is guarded
 * by its own monitor, which also guards its tracker map.
 */
package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.document.CachedDocument;
import app.utils.document.DocumentField2;
import t3.utils.request.RequestTracker;

public class CollectionStatsCache
{
    /**
     * Entries older than 60000 ms, one minute, are refetched: an entry loaded 90 s ago reloads on
     * the next refresh, one loaded 30 s ago does not.
     */
    private static final int MAX_AGE_MS = 60000;

    private final Connection3 loader ;
    /**
     * Maps a name to either a CachedDocument or the placeholder; guarded by its own monitor, which
     * also guards pendingByName.
     */
    private final Map documentCache = new HashMap();
    /**
     * One RequestTracker per name, created lazily and never removed, so futures and latency
     * history outlive cache clears.
     */
    private final Map pendingByName = new HashMap();
    /**
     * Keyed by a commons-math Pair of database and collection, whose equals compares both parts,
     * so a fresh Pair finds an existing entry.
     */
    private final Map statsCache = new HashMap();
    private final Map pendingByPair = new HashMap();
    /**
     * Compared by identity only; its presence means a load for that key has started and has not
     * yet stored a result.
     */
    private final DocumentField2 placeholder = new DocumentField2();

    public CollectionStatsCache( Connection3 connection )
    {
        this.loader = connection ;
    }

    /**
     * Empties both caches but keeps the trackers, so the next refresh of any key starts a new
     * load.
     */
    public void clear()
    {
        synchronized( this.documentCache )
        {
            this.documentCache.clear();
        }
        synchronized( this.statsCache )
        {
            this.statsCache.clear();
        }
    }

    public void invalidate( String s )
    {
        synchronized( this.documentCache )
        {
            this.documentCache.remove( s );
        }
        synchronized( this.statsCache )
        {
            this.statsCache.remove( s );
        }
        // The entry was just removed, so refreshDocument finds nothing and always starts a load.
        refreshDocument( s );
    }

    public void invalidateStats( String databaseName, String collectionName )
    {
        // After removal, refreshStats finds no entry, keeps needsLoad true and starts a fetch,
        // even when the old stats were still fresh.
        removeStats( databaseName, collectionName );
        refreshStats( databaseName, collectionName );
    }

    public void refreshDocument( String name )
    {
        // Stays true when the key is absent, so a first request always loads.
        boolean needsLoad = true;

        synchronized( this.documentCache )
        {
            Object item = this.documentCache.get( name );

            // the placeholder marks a load in progress; only stale cached documents are reloaded
            if( null != item )
            {
                needsLoad = item != this.placeholder
                        && item instanceof CachedDocument
                        && ((CachedDocument) item).isOlderThan( MAX_AGE_MS );
            }

            if( needsLoad )
            {
                // Set inside the same lock as the check, so a second caller arriving before the
                // fetch returns sees the placeholder and skips.
                this.documentCache.put( name, this.placeholder );
            }
        }

        if( !needsLoad ) return ;

        loadDocument( name, null, null );
    }

    public void loadDocument( String name, Consumer onSuccess, Consumer onError )
    {
        RequestTracker requestTracker;
        long requestId ;

        synchronized( this.documentCache )
        {
            // The request id is taken under the lock so ids and tracker creation stay consistent
            // with concurrent loads of the same name.
            requestTracker = (RequestTracker) this.pendingByName.computeIfAbsent( name, (Function<String, RequestTracker>) s -> new RequestTracker() );
            requestId = requestTracker.startRequest();
        }

        // Can be called directly without a placeholder, in which case a failure leaves the cache
        // unchanged.
        this.loader.getFetcher().fetchDbStats( this.loader, name, (Consumer<DocumentField2>) documentField2 -> {
            boolean valid = false ;
            CachedDocument cachedDocument = null ;

            synchronized( this.documentCache )
            {
                cachedDocument = new CachedDocument( documentField2 );
                // The tracker decides whether this response is accepted; only an accepted one
                // replaces the cache entry and reaches onSuccess.
                valid = requestTracker.complete( requestId, cachedDocument );

                if( valid )
                {
                    this.documentCache.put( name, cachedDocument );
                }
            }

            // User callbacks run after the lock is released, so they can call back into this cache
            // without holding its monitor.
            if( valid && null != onSuccess )
            {
                onSuccess.accept(cachedDocument);
            }
        }, (Consumer<Throwable>) throwable -> {
            boolean onFailed = false ;

            synchronized( this.documentCache )
            {
                onFailed = requestTracker.fail(requestId, throwable);

                // Only a placeholder is removed, so a document stored by an earlier success
                // survives a failed reload.
                if( onFailed && this.documentCache.get(name) == this.placeholder )
                {
                    this.documentCache.remove(name);
                }
            }

            if( onFailed && null != onError )
            {
                onError.accept( throwable );
            }
        });
    }

    public ListenableFuture documentFuture( String name )
    {
        // Refreshing first ensures a load is started when the entry is missing or stale before the
        // tracker's latest future is read.
        refreshDocument( name );

        RequestTracker requestTracker;

        synchronized( this.documentCache )
        {
            requestTracker = (RequestTracker) this.pendingByName.computeIfAbsent( name, (Function<String, RequestTracker>) s -> new RequestTracker() );
        }

        return requestTracker.latestFuture();
    }

    public ListenableFuture statsFuture( String databaseName, String collectionName )
    {
        refreshStats( databaseName, collectionName );

        RequestTracker requestTracker;

        synchronized( this.statsCache )
        {
            requestTracker = (RequestTracker) this.pendingByPair.computeIfAbsent( new Pair( databaseName, collectionName ), (Function<Pair, RequestTracker>) o -> new RequestTracker() );
        }

        return requestTracker.latestFuture();
    }

    public Pair fetchStats( String databaseName, String collectionName, int timeoutMillis )
    {
        // statsFuture refreshes the entry when needed, then hands back the tracker's latest
        // future.
        Future future =  statsFuture( databaseName, collectionName );

        if( null == future )
        {
            Logger.debug( String.format( "no collection stats registered for %s.%s", databaseName, collectionName ) );
            return null ;
        }

        DocumentField2 result = null ;

        try
        {
            // Blocks the caller for at most timeoutMillis; a timeout, interruption or failed load
            // each log and return null.
            result = (DocumentField2) future.get( timeoutMillis, TimeUnit.MILLISECONDS );
        }
        catch( ExecutionException e )
        {
            Throwable repl = e.getCause();
            Logger.warn( "Exception when getting collection stats", repl );
            return null ;
        }
        catch( InterruptedException | TimeoutException e )
        {
            Logger.warn( e );
            return null ;
        }

        RequestTracker tracker = null ;

        synchronized( this.statsCache )
        {
            tracker = (RequestTracker) this.pendingByPair.computeIfAbsent( new Pair( databaseName, collectionName ), (Function<Pair, RequestTracker>) o -> new RequestTracker() );
        }

        // Pairs the stats with the tracker's average latency for this database and collection.
        return new Pair( result, tracker.averageLatency() );
    }

    public void removeStats( String databaseName, String collectionName )
    {
        synchronized( this.statsCache )
        {
            this.statsCache.remove( new Pair( databaseName, collectionName ) );
        }
    }

    public void removeDocument(String id )
    {
        synchronized( this.documentCache )
        {
            this.documentCache.remove(id);
        }
    }

    public void refreshStats( String databaseName, String collectionName )
    {
        boolean needsLoad = true;

        synchronized( this.statsCache )
        {
            Object item = this.statsCache.get(new Pair(databaseName, collectionName));

            // the placeholder marks a load in progress; only stale cached stats are reloaded
            if( null != item )
            {
                needsLoad = item != this.placeholder
                        && item instanceof CachedDocument
                        && ((CachedDocument) item).isOlderThan( MAX_AGE_MS );
            }

            if( needsLoad )
            {
                this.statsCache.put( new Pair( databaseName, collectionName ), this.placeholder );
            }
        }

        if( !needsLoad ) return ;

        loadStats( databaseName, collectionName, null, null );
    }

    public void loadStats( String db, String s, Consumer consumer, Consumer consumer2 )
    {
        RequestTracker requestTracker ;
        long requestId ;

        synchronized( this.statsCache )
        {
            Pair pair = new Pair( db, s );
            requestTracker = (RequestTracker) this.pendingByPair.computeIfAbsent( pair, (Function<Pair, RequestTracker>) o -> new RequestTracker() );
            requestId = requestTracker.startRequest();
        }

        // Same flow as loadDocument, keyed by the database and collection pair.
        this.loader.getFetcher().fetchCollStats( this.loader, db, s, (Consumer<DocumentField2>) documentField2 -> {
            boolean valid ;
            CachedDocument cachedDocument ;

            synchronized( this.statsCache )
            {
                cachedDocument = new CachedDocument( documentField2 );
                valid = requestTracker.complete(requestId, cachedDocument);

                if( valid )
                {
                    this.statsCache.put(new Pair(db, s), cachedDocument);
                }
            }

            if( valid && null != consumer )
            {
                consumer.accept(cachedDocument);
            }
        }, (Consumer<Throwable>) throwable -> {
            // Logged before the tracker check, so even a rejected failure is recorded.
            Logger.warn(throwable);
            boolean valid ;

            synchronized( this.statsCache )
            {
                valid = requestTracker.fail(requestId, throwable);

                if( valid )
                {
                    Pair pair1 = new Pair(db, s);

                    if( this.statsCache.get(pair1) == this.placeholder )
                    {
                        this.statsCache.remove(pair1);
                    }
                }
            }

            if( valid && null != consumer2 )
            {
                consumer2.accept(throwable);
            }
        });
    }
}
