/*
 * Matches every field, even null; its map holds only the type, and createTrue ignores the map.
 * Wrapped in NotPredicate it matches nothing.
 */
package t3.eldanex.gui.predicate;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.DocumentField;

public class TruePredicate extends DocumentPredicate {

    @Override
    public boolean matches(DocumentField document) {
        return true;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", "True");
        return map;
    }

    public static TruePredicate createTrue(Map map) {
        return new TruePredicate();
    }
}
