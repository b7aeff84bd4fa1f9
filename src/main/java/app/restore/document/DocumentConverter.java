/*
 * Turns one captured deletion row back into a BSON Document by decoding its stored bytes to text
 * and parsing that as JSON.
 */
package app.restore.document;

import org.bson.Document;

import app.sync.changelog.ChangeContent;
import app.sync.changelog.sqlite.SqlDeleteChange;

public class DocumentConverter {

    public static Document convert(final SqlDeleteChange entry) {
        return Document.parse(ChangeContent.fromBytes(entry.getBytes()));
    }
}
