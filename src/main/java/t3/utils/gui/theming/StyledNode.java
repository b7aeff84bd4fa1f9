/*
 * Records a widget's class and its style target in a parent chain that matchers walk upward. Only
 * the class is kept, not the widget, and widget must be non-null.
 */
package t3.utils.gui.theming;

public class StyledNode {

    private final StyleNode target;
    private final StyledNode parent;
    private final Class type;

    public StyledNode(final Object widget, final StyleNode target, final StyledNode parent) {
        type = widget.getClass();
        this.target = target;
        this.parent = parent;
    }

    public StyledNode getParent() {
        return parent;
    }

    public StyleNode getTarget() {
        return target;
    }

    public Class getType() {
        return type;
    }
}
