/*
 * Iterates the documents of an export job's collection and converts each to a field tree. Each
 * tree is named with its running count and, when present, its _id. Every failure is wrapped in an
 * ExportException with a short user-facing message, and unexpected kinds are also logged.
 */
package t3.utils.cursor;

import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;

import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField2;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;
import t3.utils.importexport.ExportException;

class MongoDocumentCursor implements DocumentIterator {
	
	private final AtomicLong count;
	private final BsonUtils idFormatter;
	
	final ExportJob source;
	
	MongoDocumentCursor(ExportJob source) {
		this.source = source;
		count = new AtomicLong(0);
		idFormatter = new BsonUtils();
	}
	
	@Override
	public boolean hasNext() {
		try {
			// finish() on the source runs before every hasNext check, and an exception from it or
			// from the collection is translated the same way.
			source.finish();
			return source.collection.hasNext();
		} catch (Exception ex) {
			throw translateError(ex);
		}
	}
	
	@Override
	public DocumentField2 next() {
		try {
			Document doc = source.collection.next2();
			// The count is raised before the name is built, so the first document is labelled
			// "(1)" and the third one with an _id reads "(3) {_id : ...}".
			count.incrementAndGet();
			DocumentField2 f = DocumentConverter.toFieldTree(doc);
			f.setIdFieldName("_id");
			f.setName("("+count.get()+")"+(f.hasField("_id")?" {_id : "+idFormatter.getDisplayValue(f.getIdField())+"}":""));
			return f;
		} catch (Exception ex) {
			throw translateError(ex);
		}
	}
	
	@Override
	public long getPosition() {
		return count.get();
	}
	
	/**
	 * The checks go from specific to general: MongoSocketException is a subclass of
	 * MongoException, so it must be tested first or it would be reported as a database error.
	 */
	private ExportException translateError(Exception ex) {
		if(ex instanceof MongoSocketException)
			return new ExportException("Connection error!", ex);
		if(ex instanceof MongoException)
			return new ExportException("Database error!", ex);
		if(ex instanceof IllegalStateException) {
			//let's assume the cursor was closed
			Logger.error(ex, "Unexpected error: "+ex);
			return new ExportException("Connection was closed!", ex);
		}
		//unexpected error => log stack trace
		Logger.error(ex, "Unexpected error: "+ex);
		return new ExportException("An error occurred while retrieving documents!", ex);
	}
}
