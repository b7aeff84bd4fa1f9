/*
 * A tree node for one field type under an ExampleValue, holding Statistic children that incoming
 * values are handed to. Its ratio is its count over the parent value's count, and refresh turns
 * that ratio into a weight by multiplying it with the parent's weight, or the grandparent's inside
 * an array summary, so parents must be refreshed first. createSnapshot and restoreState move the
 * base state, type, ratio and each statistic's state to and from a TypedSummary. Listeners
 * registered here are called with the node when notifyListeners runs.
 */
package app.chart.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.stats.Statistic;
import app.stats.Visitor;
import stats.summary.StatsBase;
import stats.summary.TypedSummary;
import app.utils.document.FieldType;

/**
 * Represents a single field node and its summary.
 */
public class FieldNode extends DataNode {
    //<editor-fold desc="Fields">
    protected final List<Statistic> children = new ArrayList<>();
    /**
     * Compared with == in merges; becomes FieldType.UNKNOWN when restored state has no type.
     */
    FieldType type;
    private Scope owner;
    /** Told, with this node, each time a batch of values has been added to the statistics. */
    private final List<Consumer<FieldNode>> listeners = new CopyOnWriteArrayList<>();
    //</editor-fold>
    //<editor-fold desc="Properties">
        public FieldType getType() { return this.type; }
        public String getTypeName() { return this.type.toString(); }
        double ratio = 0;
        protected void refreshRatio() {
            if (this.parent != null && this.parent instanceof ExampleValue) {
                    // For example, a field counted 30 times under a value counted 120 times gets
                    // 0.25; any parent other than an ExampleValue gives 0.
                    this.ratio = this.count / (double) ((ExampleValue) this.parent).count;
            } else {
                this.ratio = 0;
            }
        }
        public double getRatio() {
            return this.ratio;
        }
        /**
         * Returns the grandparent only when it is an ArrayNode, otherwise null.
         */
        public ArrayNode getSchemeAncestor() {
            if (this.parent != null && this.parent.parent != null) {
                if (this.parent.parent instanceof ArrayNode) {
                    return (ArrayNode)this.parent.parent;
                }
            }
            return null;
        }

        @Override
        void prepare() {
            this.refreshRatio();
        }
    //</editor-fold>
    //<editor-fold desc="Constructor">
    FieldNode(ExampleValue parent, FieldType type) {
        super(parent);
        this.type = type;
    }

    FieldNode() {}
    //</editor-fold>
    //<editor-fold desc="Leaf node">
        @Override
        public boolean hasChildren() { return false; }
    //</editor-fold>
    //<editor-fold desc="Creating snapshots">
        public TypedSummary createSnapshot() {
            TypedSummary values = new TypedSummary();
            copyTo(values);
            return values;
        }

        protected final void copyTo(TypedSummary values) {
            // Writes the base state first, then the type name, the ratio and one summary per
            // statistic, which restoreState reads back.
            super.saveState(values);

            values.type = Optional.ofNullable(this.type)
                    .map(Object::toString)
                    .orElse(null);
            values.typeProbability = this.ratio;

            values.summaries.addAll(
                    this.children.stream()
                            .map(c -> c.toState())
                            .collect(Collectors.toList()));
        }

        @Override
        public void restoreState(StatsBase state) {
            TypedSummary values = (TypedSummary)state;

            super.restoreState(values);
            this.children.forEach(c -> {
                // anyMatch stops at the first summary a statistic accepts, so each statistic
                // restores from at most one entry and the summary order decides which one.
                values.summaries.stream().anyMatch(s -> c.restore(s));
            });

            this.ratio = values.typeProbability;

            this.type = Optional.ofNullable(values.type)
                    .map(FieldType::fromString)
                    .orElse(FieldType.UNKNOWN);
        }

    //</editor-fold>
    //<editor-fold desc="Map computation">
        @Override
        public void refresh() {
            // A field with no parent has no weight to inherit, so its weight is just its ratio.
            if (this.parent == null) { this.weight = this.ratio; return; }

            if (this.isInArraySummary()) {
                // Inside an array summary the direct parent is skipped: a grandparent weight of
                // 0.5 and a ratio of 0.4 give 0.2.
                this.weight = this.parent.parent.weight * this.ratio;
            } else {
                this.weight = this.parent.weight * this.ratio;
            }
        }

        public boolean isArray() {
            return this.type == FieldType.ARRAY;
        }

        public boolean isInArraySummary() {
            ExampleValue ancestorValue = this.getNearestContainer();
            return ancestorValue != null && ancestorValue.pathKind == NodeKind.ARRAY_ELEMENTS_SUMMARY;
        }

        public boolean isInArrayElement() {
            ExampleValue ancestorValue = this.getNearestContainer();
            return ancestorValue != null && ancestorValue.pathKind == NodeKind.ARRAY_ELEMENT;
        }



        /**
         * Walks up from the parent to the first ExampleValue; both isIn checks read that value's
         * pathKind.
         */
        public ExampleValue getNearestContainer() {
        DataNode item = this.parent;
        while (item != null) {
            if (item instanceof ExampleValue) { return (ExampleValue)item ; }
            item = item.getParent();
        }
        return null;
    }
    //</editor-fold>
    //<editor-fold desc="Tree construction">
    @Override
    public String toString() {
        return this.type.toString();
    }

    public Stream<Statistic> streamChildren() { return this.children.stream(); }
    /**
     * isAssignableFrom matches subclasses of the given type as well as the type itself.
     */
    public final void forEachChildOfType(Class type, Consumer consumer) {
        this.streamChildren()
                .filter(c -> type.isAssignableFrom(c.getClass()))
                .forEach(c -> consumer.accept(c));
    }

    public final void propagate(Visitor consumer) {
        this.streamChildren()
                .forEach(c -> c.visit(consumer));
    }

    public final void addChild(Statistic child) {
        this.children.add(child);
    }


    void setOwner(Scope owner) { this.owner = owner; }
    Scope getOwner() { return this.owner; }
    //</editor-fold>

    /**
     * Registers a listener that is told, with this node, each time a batch of values has been added
     * to its statistics. It is called on the thread that flushed the batch.
     */
    public void addListener(Consumer<FieldNode> listener) {
        // The copy-on-write list lets listeners be added during a notification, which iterates
        // over the list as it stood when it began.
        this.listeners.add(listener);
    }

    void notifyListeners() {
        this.listeners.forEach(l -> l.accept(this));
    }

    /**
     * Hands the value to every statistic in insertion order.
     */
    protected void notifyChildren(Object val) {
        this.children.forEach(c ->
            c.accept(val));
    }


    @Override
    public StatsBase createState() {
        return this.createSnapshot();
    }
}
