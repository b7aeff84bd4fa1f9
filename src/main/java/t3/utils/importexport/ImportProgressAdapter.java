/*
 * Routes parsed import tool output to the owning ToolOutputOperation. Per-item events go to the
 * sub-operation named by place and object, and status lines go to the parent operation. Messages
 * and unsupported-output errors go to the owner's own reporting.
 */
package t3.utils.importexport;

import org.apache.commons.lang3.StringUtils;

import app.cyretor.RestoreLogSink;
import app.utils.TextUtils2;
import app.utils.docsview.LogLevel;

/** Adapter forwarding parsed tool output to the owning operation. */
class ImportProgressAdapter implements RestoreLogSink {

	final ToolOutputOperation owner;

	/**
	 * Constructor
	 * 
	 * @param owner ToolOutputOperation instance.
	 */
	ImportProgressAdapter( ToolOutputOperation owner ) {
		this.owner = owner;
	}

	@Override
	public void logEvent( String place, String object, String message, LogLevel level ) {
		owner.withOperation( LineProcessor.joinName( place, object ),
				c -> c.log( message, level ) );
	}

	@Override
	public void logStatus( String message, LogLevel level ) {
		owner.parentOperation.log( message, level );
	}

	@Override
	public void updateProgress( String place, String object, long loaded, long total ) {
		// Fractional progress is shown only for gzipped input; otherwise the item shows the bytes
		// imported so far.
		if ( owner.gzipped ) {
			owner.withOperation( LineProcessor.joinName( place, object ),
					c -> c.setProgress( loaded, total ) );
		} else {
			owner.withOperation( LineProcessor.joinName( place, object ),
					c -> c.setStatus( "Imported " + TextUtils2.formatBytes( loaded ) ) );
		}
	}

	@Override
	public void logUnsupported( String message ) {
		owner.reportError( "Error", message );
	}

	@Override
	public void logFailure( String place, String object, String message, String processed, String failed ) {
		// Blank counts read as 0; non-numeric text throws NumberFormatException here.
		final Long count = Long.parseLong( StringUtils.isBlank( processed ) ? "0" : processed );
		final Long errors = Long.parseLong( StringUtils.isBlank( failed ) ? "0" : failed );
		// The default locale's grouping is used, so 1500 becomes 1,500 in an English locale. Every
		// occurrence of the same digit string in the message is replaced.
		String formatCount = String.format( "%,d", count );
		String formatFailed = String.format( "%,d", errors );
		// Format large numbers for readability.
		String formattedMessage = message
				.replace( String.valueOf( count ), formatCount )
				.replace( String.valueOf( errors ), formatFailed );

		// A failure line still finishes the item: processed advances, and the sub-operation logs
		// the message and is completed.
		owner.processed.incrementAndGet();
		owner.withOperation( LineProcessor.joinName( place, object ), c -> {
			c.log( formattedMessage, LogLevel.NORMAL );
			c.complete();
			c.setElapsed( owner.getProcess().getElapsedTime() );
		} );
	}

	@Override
	public void logMessage( String message, LogLevel level ) {
		owner.sendDocument( message, level );
	}
}
