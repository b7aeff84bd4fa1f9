/*
 * Holds a tree item's name plus hidden and system flags; the shorter constructors leave both flags
 * false.
 */
package t3.utils.treeview;

/** Name and flags of an item shown in the tree. */

public class TreeItemData
{
    String name;
    boolean hidden;
    boolean system;

    public String getName()
    {
        return name;
    }

    public boolean isSystem()
    {
        return system;
    }

    public TreeItemData(String name, boolean hidden, boolean system)
    {
        this.name = name;
        this.hidden = hidden;
        this.system = system;
    }

    public TreeItemData(String name, boolean hidden)
    {
        this(name, hidden, false);
    }

    /**
     * Does not chain to the other constructors; system stays false through the field's default
     * value.
     */
    public TreeItemData(String name)
    {
        this.name = name;
        this.hidden = false;
    }

}
