/*
 * Collects the documents an operation produced, grouped by the collection each one belongs to. The
 * LinkedHashMap keeps collections in the order they were first added, and each list keeps its
 * documents in the order they were added.
 */
package t3.eldanex.gui.transform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.document.DocumentField2;

public class DocumentsByCollection {
    LinkedHashMap documents;

    public DocumentsByCollection() {
        documents = new LinkedHashMap();
    }

    public void add(CollectionRef collection, DocumentField2 document) {
        // Grouping relies on CollectionRef equality, because the map uses equals and hashCode for
        // its keys.
        if (documents.containsKey(collection)) {
            ((List) documents.get(collection)).add(document);
        } else {
            List list = new ArrayList();
            list.add(document);
            documents.put(collection, list);
        }
    }

    public LinkedHashMap getDocuments() {
        return documents;
    }
}
