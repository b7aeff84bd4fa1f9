/*
 * Base for predicates over document fields that can be saved and restored. Subclasses test a field
 * in matches and describe themselves as a map with a "type" key, and fromMap switches on that key
 * to rebuild them.
 */
package t3.eldanex.gui.predicate;

import java.util.Map;

import app.utils.document.DocumentField;

public abstract class DocumentPredicate {

    public abstract boolean matches(DocumentField document);

    public abstract Map toMap();

    public static DocumentPredicate fromMap(Map map) {
        String type = (String) map.get("type");
        // A missing "type" throws NullPointerException, because a switch on a null String does; an
        // unrecognized type returns null.
        switch (type) {
            case "Not":
                return NotPredicate.createNot(map);
            case "IsArray":
                return IsArrayPredicate.createIsArray(map);
            case "True":
                return TruePredicate.createTrue(map);
            default:
                return null;
        }
    }
}
