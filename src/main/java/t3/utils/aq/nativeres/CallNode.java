package t3.utils.aq.nativeres;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node in the resource allocation call tree.
 */
class CallNode
{
    private final StackTraceElement frame;
    private final Map               children;
    private       int               count;

    /**
     * Constructs a root node.
     */
    public CallNode(int count)
    {
        // The root has no frame and starts with the total number of traces.
        this(null, count);
    }

    /**
     * Constructs an internal node.
     */
    public CallNode(StackTraceElement frame, int count)
    {
        this.frame    = frame;
        // Keyed by StackTraceElement; insertion order keeps children in first-seen order.
        this.children = new LinkedHashMap();
        // Internal nodes start at 0 and are incremented once for each trace that passes through
        // them.
        this.count    = count;
    }

    /**
     * Increments this node's count.
     */
    public void increment()
    {
        this.count++;
    }

    /**
     * Gets this node's stack frame.
     */
    public StackTraceElement getFrame()
    {
        return this.frame;
    }

    /**
     * Gets this node's child nodes.
     */
    public Map getChildren()
    {
        return this.children;
    }

    /**
     * Gets this node's instance count.
     */
    public int getCount()
    {
        return this.count;
    }

    /**
     * Sets this node's instance count.
     */
    public void setCount(int count)
    {
        this.count = count;
    }
}
