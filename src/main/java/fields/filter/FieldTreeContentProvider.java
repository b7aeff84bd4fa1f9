/*
 * Feeds a flat list of FieldInfo entries to a JFace tree viewer, narrowed by the owner's filter
 * box text; no entry has children or a parent.
 */
package fields.filter;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FieldTreeContentProvider implements ITreeContentProvider {    
    final FieldSelectorPanel owner;    
    
    /**
     * Reused for every filtered call and cleared each time, so its contents reflect only the
     * latest filter.
     */
    private List filtered;
    
    FieldTreeContentProvider(FieldSelectorPanel panel) {
        owner = panel;
        filtered = new ArrayList<>();
    }
    
            
    private List filter(List l) {            
     // Absent or empty filter text returns the input list itself, unfiltered.
     if(!owner.filterBox.getOptionalText().isPresent() || 
        Strings.isNullOrEmpty(owner.filterBox.getOptionalText().get())) return l;
     
     filtered.clear();
     
     for(FieldInfo s : (List<FieldInfo>) l) {
         // Case-insensitive substring match, e.g. the filter text nam keeps userName and Name but
         // drops id.
         if(StringUtils.containsIgnoreCase(s.getFieldName(), (CharSequence) owner.filterBox.getOptionalText().get())) {
             filtered.add(s);    
         }
     }
     
     return filtered;
    }
        
        
    @Override
    public Object[] getElements(Object inputElement) {        
        if (inputElement instanceof List) {
            return filter((List) inputElement).toArray();
        }
        // Input that is not a List shows no elements.
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
    
}
