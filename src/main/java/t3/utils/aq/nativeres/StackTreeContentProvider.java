/*
 * Adapts StackTraceNode trees for a JFace tree viewer. An Object[] input gives the top-level rows
 * and any other input gives none; children and parent come from each node's own links.
 */
package t3.utils.aq.nativeres;

import org.eclipse.jface.viewers.ITreeContentProvider;

class StackTreeContentProvider implements ITreeContentProvider
{
    final NativeResourceMonitor dialog;
    
    StackTreeContentProvider(NativeResourceMonitor dialog)
    {
        this.dialog = dialog;
    }
    
    public Object[] getElements(Object inputElement)
    {
        if (inputElement instanceof Object[])
            return (Object[]) inputElement;
        
        return new Object[0];
    }
    
    @Override
    public Object[] getChildren(Object element)
    {
        StackTraceNode node = (StackTraceNode) element;
        
        // A leaf returns a new empty array; any other node returns a fresh array copy of its child
        // list.
        if (!node.getChildren().isEmpty())
            return node.getChildren().toArray();
        
        return new Object[0];
    }
    
    public Object getParent(Object element)
    {
        StackTraceNode node = (StackTraceNode) element;
        
        return node.getParent();
    }
    
    @Override
    public boolean hasChildren(Object element)
    {
        StackTraceNode node = (StackTraceNode) element;
        
        return !node.getChildren().isEmpty();
    }
}
