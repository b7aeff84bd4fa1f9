/*
 * Composite base for rows held by a SortContainer, with default hooks: refresh and setSelected do
 * nothing, isEmpty returns true, the default text is empty and isReadOnly returns false. The drag
 * code casts rows to this type when setting the container's drag source.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.widgets.Composite;

public class UndoMenuListener extends Composite
{
    protected SortContainer container;

    public UndoMenuListener(Composite parent, int style, SortContainer container)
    {
        super(parent, style);
        this.container = container;
    }

    void refresh()
    {
    }

    public boolean isEmpty()
    {
        return true;
    }

    public String getDefaultText()
    {
        return "";
    }

    public boolean isReadOnly()
    {
        return false;
    }

    public void setSelected(boolean selected)
    {
    }
}
