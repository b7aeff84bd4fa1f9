/*
 * Runnable that checks a JSON file by parsing all of it. On success it reports the document count
 * to an optional callback, and it exposes progress as bytes parsed against file size. run creates
 * the parser and shares the cancel flag with it. It then reports a result, a cancellation or a
 * failure, and closes the file.
 */
package t3.utils.importexport;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import app.utils.docsview.ViewOptions;

public class JsonValidationTask implements Runnable, ViewOptions {
	
	private boolean running = false;
	private AtomicBoolean cancelled = new AtomicBoolean( false );
	private ValidationCallback callback;
	private JsonDocumentParser inputSource;
	private SimpleDocumentCounter result;
	private boolean failed = false;
	private String fileName = null;
	
	public JsonValidationTask(String fileName) {
		this.fileName = fileName;
	}

	public boolean isFailed() {
		return failed;
	}

	@Override
	public boolean isStarted() {
		return running;
	}

	@Override
	public boolean isFinished() {
		// Finished reuses the cancel flag, which run sets in its finally block, so the task reads
		// as finished once it ends, cancelled or not.
		return cancelled.get();
	}

	@Override
	public void cancel() {
		cancelled.set(true);
	}

	@Override
	public long getTotalSize() {
		// Valid only after run has created the parser.
		return inputSource.totalBytes;
	}

	@Override
	public long getProcessedSize() {
		return inputSource.bytesParsed;
	}

	@Override
	public void run() {
		try {
			Logger.debug( "Json validation started: " + this );
			result = new SimpleDocumentCounter();
			inputSource = new FileInputSource(fileName);
			
			cancelled.set( false );
			inputSource.setCancelFlag( cancelled );
			running = true;
			inputSource.parseAll();
			// A parser error is rethrown so the catch block reports it.
			if ( inputSource.getError() != null )
				throw inputSource.getError();
			if ( cancelled.get() ) {
				if ( callback != null )
					callback.onCancelled();
				
				failed = true;
				return;
			}

			result.count = inputSource.getDocumentCount();
			if ( callback != null )
				callback.onResult( result );
			failed = false;
		} catch ( Exception e ) {
		
			if ( callback != null ) {
				// The parser's own error is preferred over the exception caught here.
				if(inputSource != null && inputSource.getError() != null)
					callback.onFailure(inputSource.getError());
				else
					callback.onFailure( e );
			}
			
			failed = true;
		} finally {
			if ( inputSource != null ) {
				inputSource.hasMore();
			}
			running = false;
			cancelled.set(true);
			Logger.debug( "Json validation terminated with " + !failed + " : " + this );
		}
	}

	public void setCallback( ValidationCallback callback ) {
		this.callback = callback;
	}
}
