/*
 * Matches a field only when it is an ArrayField instance, subclasses included; its map holds just
 * the type, and createIsArray ignores the map contents.
 */
package t3.eldanex.gui.predicate;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField;

public class IsArrayPredicate extends DocumentPredicate {

    @Override
    public boolean matches(DocumentField document) {
        return (document instanceof ArrayField);
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", "IsArray");
        return map;
    }

    public static IsArrayPredicate createIsArray(Map map) {
        return new IsArrayPredicate();
    }
}
