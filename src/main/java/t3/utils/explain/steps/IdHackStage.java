/*
 * Describes a lookup by document id as a random-access collection read. Its I/O target is built
 * from returned documents and the id index size.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.IdHackNode;
import t3.utils.iotargets.CollectionIOTarget;

public class IdHackStage extends ExplainStage {

    public IdHackStage(final IdHackNode idHack) {
        super(idHack);
    }

    /**
     * Unchecked cast; the constructor only accepts an IdHackNode, so this holds unless the
     * base class replaces the stored info.
     */
    public IdHackNode getIdHackInfo() {
        return (IdHackNode) super.getStage();
    }

    @Override
    public ExplainTemplate getIoTarget() {
        IdHackNode idHack = getIdHackInfo();
        // The size figure passed is the id index size, not an estimated collection size as in the
        // fetch step.
        return new CollectionIOTarget(idHack.getDisplayName(), idHack.getReturned(), idHack.getIdIndexSize());
    }

    @Override
    public boolean isRandomAccess() {
        return true;
    }

    @Override
    public String getTitle() {
        return "ID hack";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/IDHackStageStep.md";
    }

    @Override
    public NodeHandle getStage() {
        // Overriding getStage sends base-class callers through the typed accessor, so both return
        // the same node.
        return getIdHackInfo();
    }
}
