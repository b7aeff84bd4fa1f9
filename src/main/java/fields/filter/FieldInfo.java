/*
 * Holds a field name with a selection flag, plus helpers that wrap a list of names and collect the
 * names still selected.
 */
package fields.filter;

import java.util.ArrayList;
import java.util.List;

public class FieldInfo {
    final String fieldName;
    private boolean selected;
    
    public FieldInfo(String f){
        fieldName = f;
        // New entries start selected, so a freshly built list selects every field.
        selected = true;
    }    

    public String getFieldName() {
        return fieldName;
    }
    
    public static List fromNames(List names){
        List result = new ArrayList<>();
        for(String name : (List<String>) names){
            result.add(new FieldInfo(name));
        }
        return result;
    }
    
    public static List selectedNames(List fields){
        // Keeps input order; an empty list, or one with nothing selected, yields an empty list.
        ArrayList result = new ArrayList<>();
        
        ((List<FieldInfo>) fields).stream()
             .filter(i->i.selected)
             .forEach(i->{
             result.add(i.fieldName);
             });                        
        return result;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
}
