/*
 * Holds the explain stage a diagram node was built from; ExplainCanvas follows it to the stage's
 * document to show this node's raw JSON.
 */
package t3.utils.explain.model.nodes;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.model.DiagramNode;

public abstract class DocumentNode extends DiagramNode {
    private ExplainStage document;

    protected DocumentNode(DiagramNode parent) {
        super(parent);
    }

    public ExplainStage getDocument() {
        return document;
    }

    protected void setDocument(ExplainStage document) {
        this.document = document;
    }
}
