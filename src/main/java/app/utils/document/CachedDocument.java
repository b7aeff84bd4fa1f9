/*
 * Snapshots a resolved document by copying its name, id field name, owning document, value and
 * bOr, and stamps the creation time; expiry compares the elapsed milliseconds since then with a
 * limit.
 */
package app.utils.document;

import java.util.Date;

public class CachedDocument extends DocumentField2
{
    private final Date createdAt;

    // copy the resolved document
    public CachedDocument(DocumentField2 doc) {
        super( doc.getName(), doc.getIdFieldName() );
        bOv = doc.bOv;
        value = doc.value;
        bOr = doc.bOr;
        createdAt = new Date();
    }

    public boolean isOlderThan( int msecs ) {
        return isExpired( msecs );
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean isExpired( int msecsToLive) {
        Date createDate = getCreatedAt();

        long createTime = createDate.getTime();
        long now = new Date().getTime();
        long duration = now - createTime;

        // Inclusive limit: checked exactly 500 ms after creation with msecsToLive 500 gives true.
        return duration >= msecsToLive;
    }

}
