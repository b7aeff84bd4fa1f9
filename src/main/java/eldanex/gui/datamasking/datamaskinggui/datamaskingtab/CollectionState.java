/*
 * Sits in an export chain as a sink that masks documents before passing them to the next sink.
 * With masking off, every write is forwarded unchanged. With masking on, each document is copied,
 * every masking node is applied to the copy, and copies are queued and released in batches after
 * the session's registered shuffling runs. The expected call order is open, then writes, then
 * finish, then close. open registers shuffling, finish sends the rest and exports the session log,
 * and close shuts the next sink and the log writer.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField2;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.export.sink.ExportSink;
import t3.utils.export.sink.ProgressReporter;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogExporter;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.SessionLogs;

public class CollectionState implements ExportSink
{
    private final BufferedWriter writer;
    private final ContentAssistHelper helper;
    private final ExportSink next;
    private final List mappings;
    private final List pending = new ArrayList();
    private static final int BATCH_SIZE = 100;
    private final boolean masking;
    private final boolean deferExport;
    private SessionLogs session;

    CollectionState( final ExportSink next,
                     final List mappers,
                     final SessionLogs session,
                     final ContentAssistHelper helper,
                     final File log,
                     final boolean masking,
                     final boolean deferExport )
    {
        this.next = next;
        this.mappings = mappers;
        this.session = session;
        this.helper = helper;
        this.writer = openWriter( log );
        // Masking turns on when the caller asks for it or when any node reports masked mappings;
        // e.g. masking false with one such node still gives true.
        this.masking = masking || hasMaskedMappings( mappers );
        this.deferExport = deferExport;
    }

    @Override
    public void open()
    {   if( masking )
        {
            MaskingEngine.registerShuffling( session );
        }
        next.open();
    }

    @Override
    public void write( final DocumentField2 document, final ProgressReporter reporter )
    {
        if( !masking )
        {
            next.write( document, reporter );
            return;
        }

        // Masks are applied to the object returned by copyDocument, not to the document passed in.
        DocumentField2 copy = document.copyDocument();

        for( final Iterator iterator = mappings.iterator(); iterator.hasNext(); )
        {
            // The cast requires every item in the mapping list to be a MaskingNode; any other type
            // throws ClassCastException.
            applyMaskingNode( copy, ( MaskingNode ) iterator.next() );
        }

        // The check runs before the add, so the queue grows to 100 entries. With 250 writes,
        // writes 101 and 201 each release 100 documents, and finish releases the last 50.
        if( pending.size() >= BATCH_SIZE )
        {
            flush();
        }

        pending.add( DocumentEventSender.of( copy, reporter ) );
    }

    private void applyMaskingNode( DocumentField2 document, MaskingNode mn )
    {
        // Without a session the node is skipped with a warning, so the copy is sent on without
        // that node's masking.
        if( session == null )
        {
            Logger.warn( "No data masking session instantiated" );
            return;
        }

        MaskingEngine.applyMasking( document, mn, session );
    }

    @Override
    public void finish( final ProgressReporter reporter )
    {
        if( masking )
        {
            // Queued documents must reach the next sink before its finish is called, or the last
            // partial batch would arrive after it finished.
            flush();
            pending.clear();
        }

        next.finish( reporter );

        // When export is deferred, log export and unregistering of shuffling are left out here.
        if( masking && !deferExport )
        {
            // The log goes to the helper when there is one, otherwise to the file writer; the
            // third argument is true only in the writer case.
            LogExporter.export( session.getMainLog(), helper != null ? helper : writer, helper == null );
            MaskingEngine.unregisterShuffling( session );
        }
    }

    private void flush()
    {
        // Shuffling runs across the whole batch of registered values before any document of that
        // batch is dispatched.
        MaskingEngine.shuffleRegistered( session );
        pending.forEach( sender -> ( ( DocumentEventSender ) sender ).dispatchTo( next ) );
        pending.clear();
    }

    @Override
    public void close()
    {
        next.close();
        if( masking )
        {
            // Dropping the session means any later masked write logs the no-session warning for
            // each node instead of masking.
            session = null;
            closeWriter();
        }
    }

    @Override
    public String getWarning()
    {
        return next.getWarning();
    }

    private BufferedWriter openWriter( final File file )
    {
        BufferedWriter writer = null;
        if( file != null )
        {
            try
            {
                // APPEND with CREATE keeps earlier log text and adds to the end, creating the file
                // when absent.
                writer = Files.newBufferedWriter( file.getAbsoluteFile().toPath(), StandardCharsets.UTF_8,
                                                  StandardOpenOption.APPEND, StandardOpenOption.CREATE );
            }
            catch( IOException ex )
            {
                // the writer stays null
            }
        }
        return writer;
    }

    private void closeWriter()
    {
        if( writer != null )
        {
            try
            {
                writer.close();
            }
            catch( IOException ex )
            {
                Logger.warn( ex, "Exception while closing data masking log" + " writer." );
            }
        }
    }

    private boolean hasMaskedMappings( final List mappings )
    {
        return ((List<MaskingNode>) mappings).stream().anyMatch( MaskingNode::hasMaskedMappings );
    }
}
