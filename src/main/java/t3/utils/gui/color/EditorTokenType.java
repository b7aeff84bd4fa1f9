/*
 * The kinds of editor token that a scheme can color, each with a display label.
 */
package t3.utils.gui.color;

import java.util.HashMap;
import java.util.Map;

public enum EditorTokenType implements ColorableElement {
    NUMBER("Number"),
    STRING("String"),
    PUNCTUATION("Punctuation"),
    KEYWORD("Keyword"),
    COMMENT("Comment"),
    IDENTIFIER("Identifier");
    
    private final String description;
    
    EditorTokenType(String description) {
        this.description = description;
    }
    
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        // fromMap matches the editorFieldType tag and maps the name back with valueOf, so renaming
        // a constant makes saved schemes that use the old name fail to load.
        map.put("type", "editorFieldType");
        map.put("value", this.name());

        return map;
    }
    
}
