/*
 * Holds a diagram node's display text; CountNode and DurationNode fill it from the numbers they
 * format.
 */
package t3.utils.explain.model.nodes;

import t3.utils.explain.model.DiagramNode;

public abstract class TextNode extends DiagramNode {
    private String text;

    protected TextNode(DiagramNode parent) {
        super(parent);
    }

    protected String getText() {
        return text;
    }

    protected void setText(String text) {
        this.text = text;
    }
}
