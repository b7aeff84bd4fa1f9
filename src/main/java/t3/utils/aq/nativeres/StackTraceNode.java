/*
 * Holds one frame of an allocation call tree shown in the viewer, with links to its parent and
 * children, a count, and a colored label built once at construction. A count of -1 makes getCount
 * return the sum of the children's counts, recursively. The no-argument constructor builds such a
 * root, labeled "TOTAL". Primary nodes are drawn in black and dark blue, all others in gray. The
 * colors are put into JFace's shared registry under fixed keys when the class loads.
 */
package t3.utils.aq.nativeres;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.RGB;

/**
 * A node in the resource allocation call tree.
 */
class StackTraceNode
{
    private final StackTraceNode       parent;
    private final StackTraceElement    frame;
    private final List<StackTraceNode> children;
    /**
     * A value of -1 means the count is the sum of the children; any other value is returned as is.
     */
    private       int                  count;
    private final boolean              primary;
    private final StyledString         label;

    private static final String NORMAL_COLOR_KEY = "__stack__viewer_normal_color";
    private static final String PALE_COLOR_KEY   = "__stack__viewer_pale_color";
    private static final String ACCENT_COLOR_KEY = "__stack__viewer_accent_color";

    private static final Styler NORMAL_STYLER;
    private static final Styler PALE_STYLER;
    private static final Styler ACCENT_STYLER;

    /**
     * The stylers look their colors up by key when text is styled, so the colors must be
     * registered before any label is drawn.
     */
    static
    {
        ColorRegistry colorRegistry = JFaceResources.getColorRegistry();

        colorRegistry.put(NORMAL_COLOR_KEY, new RGB(0  , 0  , 0));
        colorRegistry.put(PALE_COLOR_KEY, new RGB(112, 112, 112));
        colorRegistry.put(ACCENT_COLOR_KEY, new RGB(0  , 0  , 128));

        NORMAL_STYLER = StyledString.createColorRegistryStyler(NORMAL_COLOR_KEY, null);
        PALE_STYLER   = StyledString.createColorRegistryStyler(PALE_COLOR_KEY  , null);
        ACCENT_STYLER = StyledString.createColorRegistryStyler(ACCENT_COLOR_KEY, null);
    }

    /**
     * Constructs a root node.
     */
    public StackTraceNode()
    {
        this(null, null, -1, true);
    }

    /**
     * Constructs an internal node.
     */
    public StackTraceNode(StackTraceNode parent, StackTraceElement frame, int count, boolean primary)
    {
        this.parent   = parent;
        this.frame    = frame;
        this.children = new LinkedList<>();
        this.count    = count;
        this.primary  = primary;
        // The label is built last because it needs frame and primary already set. The count is not
        // part of the label, so setCount never requires a rebuild.
        this.label    = buildLabel();
    }

    /**
     * Returns this node's parent.
     */
    public StackTraceNode getParent()
    {
        return this.parent;
    }

    /**
     * Returns this node's stack frame.
     */
    public StackTraceElement getFrame()
    {
        return this.frame;
    }

    /**
     * Returns this node's label.
     */
    public StyledString getLabel()
    {
        return this.label;
    }

    /**
     * Returns this node's child nodes.
     */
    public List<StackTraceNode> getChildren()
    {
        return this.children;
    }

    /**
     * Returns this node's instance count.
     */
    public int getCount()
    {
        // For example, a root whose children count 3 and 2 returns 5; a -1 node with no children
        // returns 0.
        if(this.count == -1)
        {
            return this.children.stream().
                                          map(StackTraceNode::getCount).
                                          reduce(0, (i1, i2) -> i1 + i2);
        }
        else
            return this.count;
    }

    /**
     * Sets this node's instance count.
     */
    public void setCount(int count)
    {
        // Setting -1 switches the node back to summing its children's counts.
        this.count = count;
    }

    /**
     * Returns <code>true</code> if this is on the primary path.
     */
    public boolean isPrimary()
    {
        return this.primary;
    }

    /**
     * Builds this node's label.
     */
    private StyledString buildLabel()
    {
        StyledString retval = new StyledString();

        if(this.frame == null)
            retval.append("TOTAL", ACCENT_STYLER);
        else
        {
            // For example, a primary frame for method run of class a.B at B.java:12 reads
            // "a.B.run(B.java:12)", with the location part in gray.
            retval.append(this.frame.getClassName (), (this.primary ? NORMAL_STYLER : PALE_STYLER));
            retval.append(".", (this.primary ? NORMAL_STYLER : PALE_STYLER));
            retval.append(this.frame.getMethodName(), (this.primary ? ACCENT_STYLER : PALE_STYLER));

            if(this.frame.isNativeMethod())
                retval.append("(native)", PALE_STYLER);

            // Native frames carry a negative line number, so they read "(native)(unknown source)".
            if((this.frame.getFileName() == null) || (this.frame.getLineNumber() < 0))
                retval.append("(unknown source)", PALE_STYLER);
            else
            {
                retval.append("(", PALE_STYLER);
                retval.append(this.frame.getFileName(), PALE_STYLER);
                retval.append(":", PALE_STYLER);
                retval.append(this.frame.getLineNumber() + "", PALE_STYLER);
                retval.append(")", PALE_STYLER);
            }
        }

        return retval;
    }
}
