/*
 * Wraps one current-operation document and records when the wrapper was created. On construction
 * it adds a boolean "expired" field, initially false, as the document's first child. The row can
 * then be asked whether it is older than some number of seconds, and configure greys it out and
 * flags it as expired. Equality and hashing use the document's id and five identifying fields, so
 * two fetches of the same operation compare equal.
 */
package t3.eldanex.gui.currentops;

import com.google.common.base.Objects;

import java.time.Instant;

import org.eclipse.swt.graphics.Color;

import app.utils.document.ColorProvider;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.gui.ColorUtil;

class TaskRow {

    DocumentField2 document;
    /**
     * Set from the wall clock when the wrapper is constructed, not taken from the document.
     */
    private final Instant createdAt;

    TaskRow(DocumentField2 doc) {
        createdAt = Instant.now();
        this.document = doc;
        // Inserted at index 0 so "expired" is the first field shown. The passed document is
        // changed in place.
        this.document.insertChild(0, new DocumentField("expired", FieldType.BOOLEAN, false));
    }

    /**
     * The comparison is strict. For a row created at T with seconds 10, the result is true only
     * once now is past T+10s. With seconds 0, any elapsed time makes it true.
     */
    boolean isOlderThan(int seconds) {
        return Instant.now().isAfter(this.createdAt.plusSeconds(seconds));
    }

    static final Color expiredColor = ColorUtil.rgb(100,100,100);



    /**
     * Attaches a ColorProvider that always returns the grey expiredColor, and sets the "expired"
     * child inserted by the constructor to true.
     */
    void configure() {
        document.setAttachment(ColorProvider.class, (ColorProvider) () -> expiredColor);
        document.getChild("expired").setValue(true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TaskRow taskRow = (TaskRow) o;
        return Objects.equal(document.getIdValue(), taskRow.document.getIdValue()) &&
                Objects.equal(document.getChildValue("desc"), taskRow.document.getChildValue("desc")) &&
                Objects.equal(document.getChildValue("threadId"), taskRow.document.getChildValue("threadId")) &&
                Objects.equal(document.getChildValue("connectionId"), taskRow.document.getChildValue("connectionId")) &&
                Objects.equal(document.getChildValue("client"), taskRow.document.getChildValue("client")) &&
                Objects.equal(document.getChildValue("active"), taskRow.document.getChildValue("active"));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(document.getIdValue(),
                document.getChildValue("desc"),
                document.getChildValue("threadId"),
                document.getChildValue("connectionId"),
                document.getChildValue("client"),
                document.getChildValue("active"));
    }
}
