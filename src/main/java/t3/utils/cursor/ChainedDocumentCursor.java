/*
 * Iterates documents by first returning those already cached in the source and then continuing
 * with the source's live cursor. Each raw cursor Document is converted into a field tree, and
 * every document handed out is counted.
 */
package t3.utils.cursor;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;

import app.utils.document.DocumentField2;
import t3.utils.uuid.DocumentConverter;

class ChainedDocumentCursor implements DocumentIterator {
	
	private final AtomicLong count;
	
	/** Documents that have already been read from the cursor. */
	private final Iterator pending;
	
	final CachedCursorSource source;
	
	ChainedDocumentCursor(CachedCursorSource source) {
		this.source = source;
		count = new AtomicLong(0);
		pending = source.cachedDocuments.iterator();
	}
	
	@Override
	public boolean hasNext() {
		// Once the cached list is used up, a null cursor means there are no further documents.
		return pending.hasNext() || source.cursor != null && source.cursor.hasNext();
	}
	
	@Override
	public DocumentField2 next() {
		DocumentField2 f;
		if(pending.hasNext())
			f = (DocumentField2) pending.next();
		else
			f = DocumentConverter.toFieldTree((Document) source.cursor.next());
		count.incrementAndGet();
		return f;
	}
	
	@Override
	public long getPosition() {
		return count.get();
	}
}
