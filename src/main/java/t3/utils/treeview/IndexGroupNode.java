/*
 * Tree node grouping one collection's index nodes. loadChildren clears the list, asks the
 * connection for the index names, and constructs an IndexNode with this node as parent for each
 * name. showLoading constructs a single placeholder IndexNode flagged as loading. The mutators and
 * getChildCount hold this object's lock, while getChildren hands out the list itself.
 */
package t3.utils.treeview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.utils.connman.Connection3;

public class IndexGroupNode extends DatabaseChildNode
{
    private final List children = new ArrayList();
    private final CollectionNode3 collection;

    public IndexGroupNode(CollectionNode3 collectionNode)
    {
        this.collection = collectionNode;
    }

    @Override
    public TreeNode getParent()
    {
        return collection;
    }

    @Override
    public String getName()
    {
        // Label with a count: three children give "Indexes (3)". With no children it shows
        // "Indexes (0)" when the collection's count is known or its name starts with
        // "system.buckets.", and "Indexes (...)" otherwise.
        String s = "Indexes";
        if (Boolean.TRUE.equals(collection.getCountKnown()) || collection.getName().startsWith("system.buckets."))
        {
            if (getChildCount() == 0)
            {
                return s + " (0)";
            }
        }
        if (getChildCount() > 0)
        {
            s += " (" + getChildCount() + ")";
        }
        else
        {
            s += " (...)";
        }
        return s;
    }

    @Override
    public DatabaseNode getDatabase()
    {
        return collection.getDatabase();
    }

    public void loadChildren()
    {
        // Clears first so a reload replaces the earlier nodes. With no connection or a null name
        // list, the group stays empty.
        clear();
        Connection3 connection = getConnection();
        if (connection == null)
        {
            return;
        }
        // The collection's show-system flag is passed on, so the names returned depend on it.
        List indexNames = connection.getIndexNames(collection.getDatabaseName(), collection.getName(), isShowSystem());
        if (indexNames == null)
        {
            return;
        }
        for (Iterator iter = indexNames.iterator(); iter.hasNext();)
        {
            String s = (String) iter.next();
            new IndexNode(new TreeItemData(s), this);
        }
    }

    public boolean isShowSystem()
    {
        return collection.isShowSystem();
    }

    public CollectionNode3 getCollection()
    {
        return collection;
    }

    public List getChildren()
    {
        return children;
    }

    public synchronized void addChild(IndexNode  index)
    {
        children.add(index);
    }

    public synchronized void showLoading()
    {
        IndexNode node = new IndexNode(new TreeItemData("Loading..."), this);
        node.setLoading(true);
    }

    @Override
    public synchronized void removeChild(Object  node)
    {
        children.remove(node);
    }

    public synchronized int getChildCount()
    {
        return children.size();
    }
    public synchronized void clear()
    {
        children.clear();
    }
}
