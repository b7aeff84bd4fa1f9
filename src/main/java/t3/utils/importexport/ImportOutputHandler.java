/*
 * Turns parsed restore tool events into updates on the owning ExportNames job. Per-item
 * sub-operations, found by the joined catalog and item name, get status, progress, logs and
 * completion. The job's shared processed and total counters track overall progress. Count and
 * error events advance the processed counter only the first time a given item or message is seen,
 * tracked in two sets. Unsupported output fails the parent and every sub-operation.
 */
package t3.utils.importexport;

import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.cyretor.RestoreListener;
import app.utils.SortablePair;
import app.utils.docsview.LogLevel;

/**
 * Listener for parsed restore tool output.
 *
 */
class ImportOutputHandler implements RestoreListener {

    /**
     * Catalog and item pairs whose count has already advanced the processed counter.
     */
    private final Set seenCollections;
    /**
     * Error messages already counted, so a repeated message is ignored.
     */
    private final Set seenFiles;
    final ExportNames job;

    /**
     * Constructor
     *
     * @param job owning output processor.
     */
    ImportOutputHandler( ExportNames job ) {
        super();
        this.job = job;
        seenCollections = new HashSet<>();
        seenFiles = new HashSet<>();
    }

    @Override
    public void logDetail( String catalog, String item, String message, Optional path ) {
        job.withOperation( LineProcessor.joinName( catalog, item ), j -> {
            j.setStatus( message );
            // A path is set only when the optional is present and parses, so the status still
            // updates without one.
            path.flatMap( p -> parsePath( (String) p ) ).ifPresent( p -> j.setPath( (Path) p ) );
        } );
    }

    /**
     * Safeguard for parsing possible file paths - ex. quoted paths.
     *
     * @param path possible string containing an existing path.
     * @return Optional containing a path object successfully mapped from string.
     */
    private Optional parsePath( String path ) {
        try {
            if ( StringUtils.isBlank( path ) ) {
                return Optional.empty();
            } else if ( path.startsWith( "'" ) && path.endsWith( "'" ) ) {
                path = path.substring( 1, path.length() - 1 );
            }
            // A string that Path.of rejects gives empty rather than failing the log call.
            return Optional.ofNullable( Path.of( path ) );
        } catch ( Exception e ) {
            return Optional.empty();
        }
    }

    @Override
    public void updateProgress( String catalog, String item, long loaded, long total ) {
        // The job totals take the latest item's figures, so with several items they show whichever
        // item reported last.
        job.total.set( total );
        job.processed.set( loaded );
        job.withOperation( LineProcessor.joinName( catalog, item ), j -> j.setProgress( loaded, total ) );
    }

    @Override
    public void logCount( String catalog, String item, String message, long docs ) {
        SortablePair key = new SortablePair( catalog, item );
        if ( !seenCollections.contains( key ) ) {
            job.processed.incrementAndGet();
            seenCollections.add( key );
        }
        job.withOperation( LineProcessor.joinName( catalog, item ), j -> {
            // The count replaces both job counters, so the item shows as full, for example 1200 of
            // 1200, overwriting the increment above.
            job.total.set( docs );
            job.processed.set( docs );
            j.setProgress( docs, docs );
            j.log( catalog + "." + item + ": " + NumberFormat.getNumberInstance( Locale.US ).format( docs ) + " documents",
                    LogLevel.NORMAL );
            j.complete();
            j.setElapsed( job.getProcess().getElapsedTime() );
        } );
    }

    @Override
    public void logUnsupported( String message ) {
        // The parent fails with the raw message, and each sub-operation fails with a wrapper whose
        // cause is that message.
        Exception inner = new Exception( message );
        job.parentOperation.fail( "", inner );
        Exception e = new Exception( "Failed", inner );
        job.subOperations.values().forEach( i -> i.fail( "", e ) );
    }

    @Override
    public void logError( String message ) {
        if ( seenFiles.contains( message ) ) {
            return;
        }
        job.processed.incrementAndGet();
        seenFiles.add( message );
        // The message is used to find the sub-operation through userRolesCollection, and that
        // sub-operation is marked complete, not failed.
        job.withOperation( LineProcessor.userRolesCollection( message ), i -> i.complete() );
    }

    @Override
    public void logWarning( String message ) {
        Logger.warn( "Unparsed output: |{0}|", message );
        // A bare done, in any letter case and with surrounding spaces, is logged but not sent on
        // as a warning.
        if ( "done".equals( message.trim().toLowerCase() ) ) {
            return;
        }
        job.sendDocument( message, LogLevel.WARNING );
    }

    @Override
    public void logDone( String catalog, String item, long rows ) {
        job.withOperation( LineProcessor.joinName( catalog, item ),
                i -> i.log( "Repair cursor found " + rows + " documents", LogLevel.NORMAL ) );
    }

    @Override
    public void logSkipped( String catalog, String item, long rows ) {
        job.withOperation( LineProcessor.joinName( catalog, item ), i -> i.setProgress( rows, -2L ) );
    }
}
