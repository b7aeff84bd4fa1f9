/*
 * Constant holding a BSON Document, printed in MongoDB shell JSON form by MongoUtils.toShellJson.
 */
package t3.utils.query.tree;

import org.bson.Document;

import app.utils.MongoUtils;

public class DocumentValue extends Constant {
    protected DocumentValue(Document document) {
        super(document);
    }

    @Override
    public String toString() { return MongoUtils.toShellJson((Document) getValue()); }
}
