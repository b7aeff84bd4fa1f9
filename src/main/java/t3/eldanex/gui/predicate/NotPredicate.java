/*
 * Negates a wrapped predicate and stores it nested under "precondition", which createNot rebuilds
 * recursively through DocumentPredicate.fromMap. Example: negating IsArrayPredicate gives {type:
 * Not, precondition: {type: IsArray}} and matches every field that is not an ArrayField.
 */
package t3.eldanex.gui.predicate;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.DocumentField;

public class NotPredicate extends DocumentPredicate {

    private DocumentPredicate precondition;

    public NotPredicate(DocumentPredicate precondition) {
        this.precondition = precondition;
    }

    @Override
    public boolean matches(DocumentField document) {
        return !precondition.matches(document);
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", "Not");
        map.put("precondition", precondition.toMap());
        return map;
    }

    public static NotPredicate createNot(Map map) {
        DocumentPredicate precondition = DocumentPredicate.fromMap((Map) map.get("precondition"));
        return new NotPredicate(precondition);
    }
}
