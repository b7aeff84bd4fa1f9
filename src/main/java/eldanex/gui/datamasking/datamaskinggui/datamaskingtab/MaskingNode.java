/*
 * Models one field in a data-masking tree: a node holds a field spec, an ordered set of per-type
 * masking mappings, two ignore flags and a cached count of masked descendants. A node with no
 * parent stores its children directly, while a node that has a parent files them under grayed
 * virtual LeafNodes, one for array indices and one for sub-fields. Mutators mark the cached count
 * stale by setting it to -1 and call fireChange, which notifies observers such as the config
 * unless notifications are suspended. Nodes write themselves to maps tagged version 2, and maps
 * without that version go through a legacy reader.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import app.task2.ConfigurationException;
import app.task2.DataMaskingUtils;
import app.utils.ChangeEvent;
import app.utils.ChangeNotifier;
import app.utils.docsview.ColumnImageProvider;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.schema.MongoType;

public class MaskingNode extends MaskingTreeNode implements ChangeNotifier {
    /**
     * Field spec whose types seed one NOT_MASKED mapping each when a node is built from a parent
     * and field.
     */
    private FieldSpec mongoField;

    /**
     * Set by setCheckedRecursive and setExpandedRecursive; recountLeaves consults both on a
     * candidate's nearest non-virtual ancestor to drop sub-field or index children from the count.
     */
    private boolean ignoreChildren;
    private boolean ignoreIndices;

    /**
     * Cached count of masked descendants, where -1 means stale and makes getLeafCount recount; it
     * starts at 0, so a new node reports 0 until a mutator invalidates it.
     */
    protected int leafCount = 0;

    private LinkedHashSet<MaskedField> typeMappings = new LinkedHashSet<>(); // set of MaskedField to be applied on the mongoField associated with this node
    /**
     * Listeners notified in registration order by fireChange; while notificationsEnabled is false,
     * changes are not reported.
     */
    private final List<ChangeEvent> observers = new ArrayList<>();
    private boolean notificationsEnabled = true;

    private static final int NO_INDEX = -1;

    /**
     * Root constructor: delegating with a null parent skips the config lookup through the parent,
     * then the given config is attached and registered as a listener.
     */
    MaskingNode(FieldSpec field, ConfigNode config) {
        this((MaskingNode)null, field);
        this.setConfig(config);
        this.addListener((ChangeEvent)config);
    }

    /**
     * With a parent, the config is inherited from the nearest non-virtual ancestor found by
     * getRootNode. For example, a field with string and int types starts with two NOT_MASKED
     * mappings.
     */
    public MaskingNode(MaskingNode parentNode, FieldSpec field) {
        this.parent = parentNode;
        this.mongoField = field;
        this.ignoreChildren = false;
        if (parentNode != null) {
            this.setConfig(this.getRootNode().getConfig());
            this.addListener((ChangeEvent) this.getConfig());
        }

        for (final MongoType mongoType : field.getTypes()) {
            this.typeMappings.add(MaskedField.create(mongoType, MaskingMethod.NOT_MASKED, true));
        }

    }

    /**
     * True only when the node has children of any kind, virtual nodes included.
     */
    @Override
    public boolean isSelectable() {
        return !this.children.isEmpty();
    }

    /**
     * False for an empty mapping set; otherwise true as soon as one mapping uses a method other
     * than NOT_MASKED.
     */
    public boolean hasMaskedMappings() {
        return this.typeMappings.stream().anyMatch((mapping) -> {
            return mapping.getMaskingMethod() != MaskingMethod.NOT_MASKED;
        });
    }

    /**
     * Re-inherits the config from the new nearest non-virtual ancestor; passing null keeps the old
     * config but still fires a change.
     */
    public MaskingNode setParentNode(MaskingTreeNode newParent) {
        this.parent = newParent;
        if (newParent != null) {
            this.setConfig(this.getRootNode().getConfig());
        }

        this.fireChange();
        return this;
    }

    /**
     * Walks up from the parent while nodes are grayed, stepping through getLogicalParent, so a
     * node under a VIRTUAL_INDICES leaf gets the leaf's owner; returns null when there is no
     * parent.
     */
    public MaskingNode getRootNode() {
        MaskingTreeNode node;
        for (node = this.parent; node != null && node.isGrayed(); node = node.getLogicalParent()) {
        }

        return node == null ? null : (MaskingNode)node;
    }

    public FieldSpec getMongoField() {
        return this.mongoField;
    }

    public MaskingNode setMongoField(FieldSpec field) {
        this.mongoField = field;
        this.fireChange();
        return this;
    }

    /**
     * Compares mongo types by identity and returns the masking method of the match rather than the
     * mapping itself.
     */
    public Optional findMappingByMongoType(final MongoType mongoType) {
        Optional found = this.typeMappings.stream().filter((mapping) -> {
            return mapping.getMongoType() == mongoType;
        }).findAny();
        return found.isEmpty() ? Optional.empty() : Optional.of(((MaskedField)found.get()).getMaskingMethod());
    }

    @Override
    public synchronized List getChildren() {
        return new ArrayList(this.children);
    }

    /**
     * Drops virtual nodes and keeps only MaskingNode children.
     */
    public synchronized List getChildNodes() {
        return (List)this.children.stream().filter(MaskingNode.class::isInstance).map(MaskingNode.class::cast).collect(Collectors.toList());
    }

    /**
     * Swaps within whatever node holds this one, which for a nested field is its virtual node;
     * returns false at the last position or without a parent.
     */
    public synchronized boolean swapWithNext() {
        MaskingTreeNode next =(MaskingTreeNode) this.nextSibling().orElse(null);
        if (next == null) {
            return false;
        } else {
            MaskingTreeNode parent = this.getParent();
            Collections.swap(parent.children, parent.children.indexOf(this), parent.children.indexOf(next));
            return true;
        }
    }

    /**
     * Mirror of swapWithNext; returns false at the first position or without a parent.
     */
    public synchronized boolean swapWithPrevious() {
        MaskingTreeNode prev = (MaskingTreeNode)this.previousSibling().orElse(null);
        if (prev == null) {
            return false;
        } else {
            MaskingTreeNode parent = this.getParent();
            Collections.swap(parent.children, parent.children.indexOf(this), parent.children.indexOf(prev));
            return true;
        }
    }

    /**
     * Position among logical siblings: taken from the ancestor's own children when the parent is a
     * real node, otherwise from the matching virtual node's children; -1 when there is no ancestor
     * or on any logged exception.
     */
    public int getIndex() {
        MaskingNode rootNode = this.getRootNode();
        if (rootNode == null) {
            return -1;
        } else {
            try {
                if (!this.parent.isGrayed()) {
                    return rootNode.children.indexOf(this);
                } else {
                    return this.isInVirtualIndices() ? this.indexInVirtualParent(this, rootNode, VirtualNodeType.VIRTUAL_INDICES) : this.indexInVirtualParent(this, rootNode, VirtualNodeType.VIRTUAL_SUB_FIELDS);
                }
            } catch (Exception e) {
                Logger.error(e);
                return -1;
            }
        }
    }

    /* NOTE: childNode sits under the virtual node of the given type among the children of rootNode */
    private int indexInVirtualParent(final MaskingNode childNode, final MaskingNode rootNode, final VirtualNodeType virtualType) {
        // Uses the first LeafNode child of rootNode with that virtual type; throws when none
        // exists, which getIndex catches, and yields -1 when childNode is not among its children.
        final Optional virtualParent = rootNode.getChildren().stream().filter(LeafNode.class::isInstance).filter((node) -> {
            return ((LeafNode)node).getVirtualType() == virtualType;
        }).findAny();
        if (virtualParent.isEmpty()) {
            throw new IllegalStateException("\"childNode\" does not have a corresponding type virtual parent");
        } else {
            return ((LeafNode)virtualParent.get()).children.indexOf(childNode);
        }
    }

    /**
     * Recomputes lazily only after a mutator has marked the count stale with -1.
     */
    public int getLeafCount() {
        if(this.leafCount == -1) {
            this.recountLeaves();
        }
        return this.leafCount;
    }

    /* NOTE: leafCount keeps the number of all fields which will be masked */
    private void recountLeaves() {
        // Flattens one level: each virtual child is replaced by its own children, so fields
        // directly under this node or one virtual level down are candidates, but deeper
        // descendants are not.
        final List<MaskingTreeNode> nodes = new ArrayList<>();

        for(MaskingTreeNode child : this.children) {
            if (child.isGrayed()) {
                nodes.addAll(child.getChildren());
            } else {
                nodes.add(child);
            }
        }

        // The config root always passes; an index child is dropped when its ancestor ignores
        // indices, any other child when it ignores children. Example: two masked sub-field
        // children with ignoreChildren false count as 2.
        this.leafCount = (int)nodes.stream().filter(MaskingNode.class::isInstance).map(MaskingNode.class::cast).filter((node) -> {
            if(node == node.getConfig().getRoot()) return true;
            if (node.isInVirtualIndices() && node.getRootNode().isIgnoreIndices()) return false; // the ignoreIndices flag must not have been set
            return !node.getRootNode().isIgnoreChildren(); // the ignoreChildren flag must not have been set
        }).filter(MaskingNode::hasMaskedMappings).count();
    }

    /**
     * Matches on the field type of each mapping's mongo type and returns the first match in
     * insertion order.
     */
    public Optional<MaskedField> findMappingByType(final FieldType type) {
        return this.typeMappings.stream().filter((mapping) -> mapping.getMongoType().getType() == type).findAny();
    }

    public boolean hasMaskingMethod(final MaskingMethod method) {
        return this.typeMappings.stream().anyMatch((mapping) -> {
            return mapping.getMaskingMethod() == method;
        });
    }

    public boolean isIgnoreChildren() {
        return this.ignoreChildren;
    }

    public boolean isIgnoreIndices() {
        return this.ignoreIndices;
    }

    /**
     * Propagates the flag to descendants and sets ignoreChildren on this node, then reports one
     * change.
     */
    @Override
    public void setCheckedRecursive(boolean ignore) {
        this.setIgnoreChildrenRecursive(ignore);
        this.fireChange();
    }

    /**
     * Breadth-first walk over every descendant, virtual nodes included. Each selectable one
     * receives both recursive setters, which walk their own subtrees again, so deeper nodes are
     * visited more than once. This node's flag is set only after the walk.
     */
    private void setIgnoreChildrenRecursive(boolean ignore) {
        LinkedList queue = new LinkedList(this.getChildren());

        while(!queue.isEmpty()) {
            MaskingTreeNode node = (MaskingTreeNode)queue.pop();
            if (node != this && node.isSelectable()) {
                node.setCheckedRecursive(ignore);
                node.setExpandedRecursive(ignore);
            }

            Iterator iterator = node.getChildren().iterator();

            while(iterator.hasNext()) {
                MaskingTreeNode child = (MaskingTreeNode)iterator.next();
                queue.addLast(child);
            }
        }

        this.ignoreChildren = ignore;
    }

    /**
     * Propagates the flag to descendants and sets ignoreIndices on this node, then reports one
     * change.
     */
    @Override
    public void setExpandedRecursive(boolean ignore) {
        this.setIgnoreIndicesRecursive(ignore);
        this.fireChange();
    }

    /**
     * Same walk as setIgnoreChildrenRecursive with the two setters called in the other order; only
     * ignoreIndices is set on this node.
     */
    private void setIgnoreIndicesRecursive(boolean ignore) {
        LinkedList queue = new LinkedList(this.getChildren());

        while(!queue.isEmpty()) {
            MaskingTreeNode node = (MaskingTreeNode)queue.pop();
            if (node != this && node.isSelectable()) {
                node.setExpandedRecursive(ignore);
                node.setCheckedRecursive(ignore);
            }

            Iterator iterator = node.getChildren().iterator();

            while(iterator.hasNext()) {
                MaskingTreeNode child = (MaskingTreeNode)iterator.next();
                queue.addLast(child);
            }
        }

        this.ignoreIndices = ignore;
    }

    /**
     * Suspends notifications so the several recursive setters do not each fire; the finally block
     * re-enables them even on failure, which fires once.
     */
    public void refresh() {
        this.setNotificationsEnabled(false);

        try {
            this.updateIgnoreFlags();
        } finally {
            this.setNotificationsEnabled(true);
        }

    }

    /**
     * ignoreIndices follows whether the ARRAY mapping is masked and ignoreChildren follows the
     * OBJECT mapping. Example: ARRAY masked with no OBJECT mapping gives ignoreIndices true and
     * ignoreChildren false; setCheckedRecursive also resets descendants' flags.
     */
    private void updateIgnoreFlags() {
        Optional arrayMapping = this.findMappingByType(FieldType.ARRAY);
        Optional objectMapping = this.findMappingByType(FieldType.OBJECT);
        if (arrayMapping.isPresent()) {
            this.setExpandedRecursive(((MaskedField)arrayMapping.get()).getMaskingMethod() != MaskingMethod.NOT_MASKED);
        } else {
            this.setExpandedRecursive(false);
        }

        if (objectMapping.isPresent()) {
            this.setCheckedRecursive(((MaskedField)objectMapping.get()).getMaskingMethod() != MaskingMethod.NOT_MASKED);
        } else {
            this.setCheckedRecursive(false);
        }

        if (arrayMapping.isEmpty() && objectMapping.isEmpty()) {
            this.setCheckedRecursive(false);
            this.setExpandedRecursive(false);
        }

    }

    /**
     * Callers get copies made by MaskedField.copy, so edits reach the node only through
     * setTypeMappings.
     */
    public LinkedHashSet<MaskedField> getDataTypes() {
        LinkedHashSet<MaskedField> copies = new LinkedHashSet<>();
        for (MaskedField mapping : this.typeMappings) {
            copies.add(mapping.copy());
        }
        return copies;
    }

    /**
     * Always updates leaf counts, which requires the node to have a logical parent.
     */
    public MaskingNode setTypeMappings(LinkedHashSet<MaskedField> mappings) {
        return this.setTypeMappingsWithFlag(mappings, true);
    }

    /**
     * Notifications are suspended while mappings are applied and fire once when re-enabled.
     */
    public MaskingNode setTypeMappingsWithFlag(LinkedHashSet<MaskedField> mappings, boolean updateLeafCount) {
        Objects.requireNonNull(mappings, "There must be at least an empty typeMappings set");
        this.setNotificationsEnabled(false);

        try {
            this.applyTypeMappings(mappings, updateLeafCount);
        } finally {
            this.setNotificationsEnabled(true);
        }

        return this;
    }

    /**
     * Invalidates this node's and its logical parent's counts only when the masked state flips;
     * e.g. an all-NOT_MASKED node receiving one masked mapping marks both -1. With updateLeafCount
     * true a parent is required. The given set is stored as is.
     */
    private void applyTypeMappings(LinkedHashSet<MaskedField> mappings, boolean updateLeafCount) {
        MaskingNode rootNode = this.getRootNode();
        boolean wasUnmasked;
        boolean becomesMasked;
        if (updateLeafCount) {
            wasUnmasked = !this.hasMaskedMappings();
            becomesMasked = mappings.stream().anyMatch((mapping) -> {
                return mapping.getMaskingMethod() != MaskingMethod.NOT_MASKED;
            });
            if (wasUnmasked && becomesMasked) {
                rootNode.leafCount = -1;
                this.leafCount = -1;
            } else if (!wasUnmasked && !becomesMasked) {
                rootNode.leafCount = -1;
                this.leafCount = -1;
            }
        }

        this.typeMappings = mappings;
    }

    /**
     * One mapping shows its own icon, several show the MULTIPLE icon, and an empty set throws.
     */
    public Image getImage() {
        if (this.typeMappings.isEmpty()) {
            throw new IllegalStateException("There must be at least one type mapping defined");
        } else {
            return this.typeMappings.size() == 1 ? this.typeMappings.iterator().next().getIcon() : ColumnImageProvider.imageFor(FieldType.MULTIPLE);
        }
    }

    /**
     * On a successful detach the child stops notifying the config, and a masked child invalidates
     * the count; a change fires whether or not anything was removed.
     */
    public boolean removeChild(MaskingNode child) {
        Objects.requireNonNull(child);
        boolean detached = this.detachChild(child);
        if (detached) {
            child.removeListener((ChangeEvent) this.getConfig());
            if (child.hasMaskedMappings()) {
                this.leafCount = -1;
            }
        }

        this.fireChange();
        return detached;
    }

    /* NOTE: the child may sit under a virtual node of the matching type; an emptied virtual node is removed too. */
    private boolean detachChild(MaskingNode child) {
        // Without virtual children the child is removed directly. Otherwise the child's own parent
        // type picks which virtual node to search, and a missing one throws.
        if (this.children.stream().noneMatch(MaskingTreeNode::isGrayed)) {
            return this.children.remove(child);
        } else if (child.isInVirtualIndices()) {
            Optional found = this.children.stream().filter(MaskingTreeNode::isGrayed).map(LeafNode.class::cast).filter((node) -> {
                return node.getVirtualType() == VirtualNodeType.VIRTUAL_INDICES;
            }).findAny();
            if (found.isEmpty()) {
                throw new IllegalStateException("The current CNode must have a VNode with virtualType == VIRTUAL_INDICES");
            } else {
                LeafNode virtualNode = (LeafNode)found.get();
                boolean removed = virtualNode.children.remove(child);
                // Stops unless the removal emptied the virtual node; an emptied one is then
                // removed from its logical parent, but only when that parent is a MaskingNode.
                if (!removed || !virtualNode.children.isEmpty()) {
                    return removed;
                }

                MaskingTreeNode owner = virtualNode.getLogicalParent();
                if (owner instanceof MaskingNode) {
                    owner.children.remove(virtualNode);
                }

                return removed;
            }
        } else {
            Optional found = this.children.stream().filter(MaskingTreeNode::isGrayed).map(LeafNode.class::cast).filter((node) -> {
                return node.getVirtualType() == VirtualNodeType.VIRTUAL_SUB_FIELDS;
            }).findAny();
            if (found.isEmpty()) {
                throw new IllegalStateException("The current CNode must have a VNode with virtualType == VIRTUAL_SUB_FIELDS");
            } else {
                LeafNode virtualNode = (LeafNode)found.get();
                boolean removed = virtualNode.children.remove(child);
                if (!removed || !virtualNode.children.isEmpty()) {
                    return removed;
                }

                MaskingTreeNode owner = virtualNode.getLogicalParent();
                if (owner instanceof MaskingNode) {
                    owner.children.remove(virtualNode);
                }

                return removed;
            }
        }
    }

    /**
     * A parentless node adds the child directly, invalidating the count if it is masked. Any other
     * node routes by its own field type: ARRAY goes under indices and everything else under
     * sub-fields.
     */
    @Override
    public synchronized void applyRule(MaskingNode node) {
        Objects.requireNonNull(node, "node cannot be null");
        if (this.parent == null) {
            this.children.add(node);
            if (node.hasMaskedMappings()) {
                this.leafCount = -1;
            }

            node.setParentNode(this);
        } else if (this.mongoField.getType().getType() == FieldType.ARRAY) {
            this.addChildToVirtual(node, VirtualNodeType.VIRTUAL_INDICES);
        } else {
            this.addChildToVirtual(node, VirtualNodeType.VIRTUAL_SUB_FIELDS);
        }

        this.fireChange();
    }

    /**
     * Appends; see addChildAt.
     */
    public synchronized void addChild(MaskingNode node, boolean inIndices) {
        this.addChildAt(node, inIndices, -1);
    }

    /**
     * -1 appends. For a parentless node the count is invalidated unconditionally; otherwise the
     * caller's inIndices flag, not this node's field type, picks the virtual node.
     */
    public synchronized void addChildAt(MaskingNode node, boolean inIndices, int index) {
        Objects.requireNonNull(node, "node cannot be null");
        if (this.parent == null) {
            if (index == -1) {
                this.children.add(node);
            } else {
                this.children.add(index, node);
            }

            node.setParentNode(this);
            this.leafCount = -1;
        } else if (inIndices) {
            this.addChildToVirtualAt(node, VirtualNodeType.VIRTUAL_INDICES, index);
        } else {
            this.addChildToVirtualAt(node, VirtualNodeType.VIRTUAL_SUB_FIELDS, index);
        }

        this.fireChange();
    }

    private void addChildToVirtual(MaskingNode node, VirtualNodeType virtualType) {
        this.addChildToVirtualAt(node, virtualType, -1);
    }

    private void addChildToVirtualAt(final MaskingNode node, final VirtualNodeType virtualType, final int index) {
        // 1) check if there is already a virtual node of the given type among the children
        // 2) if there is no such node create one and add it under the current node
        // 3) pass the child on to that virtual node
        final Optional existing = this.children.stream().filter(LeafNode.class::isInstance).map(LeafNode.class::cast).filter((leaf) -> {
            return leaf.getVirtualType() == virtualType;
        }).findAny();
        // orElseGet builds a new LeafNode only when no virtual node of that type exists.
        final LeafNode virtualNode = (LeafNode)existing.orElseGet(() -> {
            return new LeafNode(virtualType);
        });
        // A new virtual node is placed at the same index as the child; e.g. index 2 puts the
        // virtual node at position 2 here and passes 2 on for the child.
        if(existing.isEmpty()) {
            if (index == -1) {
                this.children.add(virtualNode);
            } else {
                this.children.add(index, virtualNode);
            }
        }
        // Runs for existing virtual nodes too, binding each one back to this node.
        virtualNode.setVirtualParent(this);
        if (node.hasMaskedMappings()) {
            this.leafCount = -1;
        }

        if (index == -1) {
            virtualNode.applyRule(node);
        } else {
            virtualNode.insertChild(index, node);
        }

        // Parent is set after insertion; getRootNode then skips the grayed virtual node and
        // reaches this node for the config.
        node.setParentNode(virtualNode);
        // This node takes the config the child now holds, and when one exists it is registered on
        // the child as a listener.
        this.setConfig(node.getConfig());
        if (this.getConfig() != null) {
            node.addListener((ChangeEvent) this.getConfig());
        }

    }

    /**
     * The target virtual node follows where the node currently sits, so it needs a parent or must
     * be the config root, or isInVirtualIndices throws.
     */
    public synchronized void insertChild(MaskingNode node, int index) {
        this.addChildAt(node, node.isInVirtualIndices(), index);
    }

    /**
     * Only the config's root node reports checked.
     */
    @Override
    public boolean isChecked() {
        return this.getConfig() != null && this.getConfig().getRoot() == this;
    }

    /**
     * A MaskingNode is never virtual; getRootNode and detachChild rely on this to tell real nodes
     * from LeafNodes.
     */
    @Override
    public boolean isGrayed() {
        return false;
    }

    /**
     * The config root gives false, a parentless non-root throws, a virtual parent answers by its
     * type, and a real parent gives false. A parentless node also needs a config.
     */
    public boolean isInVirtualIndices() {
        if (this.parent == null && this == this.getConfig().getRoot()) {
            return false;
        } else if (this.parent == null) {
            throw new IllegalStateException("Non-root node does not have parent - not fully initialized?");
        } else if (this.parent.isGrayed()) {
            return ((LeafNode)this.parent).getVirtualType() == VirtualNodeType.VIRTUAL_INDICES;
        } else {
            return false;
        }
    }

    /**
     * The copy is built from the map form, so it has no parent, config or observers.
     */
    public MaskingNode copy() {
        return deserialize(this.toMap());
    }

    /**
     * Children, including virtual nodes, are written through their own toMap; the reader sends
     * maps that carry a virtualType key to LeafNode.
     */
    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("version", 2);
        map.put("mongoField", DataMaskingUtils.fieldToMap(this.mongoField));
        map.put("ignoreChildren", this.ignoreChildren);
        map.put("ignoreIndices", this.ignoreIndices);
        map.put("children", this.children.stream().map(MaskingTreeNode::toMap).collect(Collectors.toList()));
        map.put("listOfTypeMappings", this.typeMappings.stream().map(MaskedField::toMap).collect(Collectors.toList()));
        return map;
    }

    /**
     * A missing version or one below 2 takes the legacy reader; e.g. version 1 goes to
     * deserializeNode. A non-Integer version fails the cast.
     */
    static MaskingNode deserialize(Map map) {
        Object version = map.get("version");
        // If reading the old format fails, the error is logged and passed on to the caller.
        if (version == null || (Integer)version < 2) {
            try {
                return deserializeNode(map, null);
            } catch (Exception e) {
                Logger.error(e, "Failed to deserialize node");
                throw e;
            }
        }


        return new MaskingNode(map);
    }

    private MaskingNode() {
    }

    /**
     * Missing keys keep defaults: a null field and false flags. Virtual children are read by
     * LeafNode.deserializeInto, and the rest are read recursively and attached with applyRule,
     * which stores them directly because this node has no parent. A missing or malformed mapping
     * list is logged and leaves the empty set.
     */
    private MaskingNode(Map map) {
        Object fieldData = map.get("mongoField");
        Object ignoreChildrenValue = map.get("ignoreChildren");
        Object ignoreIndicesValue = map.get("ignoreIndices");
        Object childrenData = map.get("children");
        if (fieldData != null) {
            this.mongoField = DataMaskingUtils.mapToField((Map)fieldData);
        }

        if (ignoreChildrenValue != null) {
            this.ignoreChildren = (Boolean)ignoreChildrenValue;
        }

        if (ignoreIndicesValue != null) {
            this.ignoreIndices = (Boolean)ignoreIndicesValue;
        }

        if (childrenData != null) {
            Iterator iterator = ((List)childrenData).iterator();

            while(iterator.hasNext()) {
                Map childMap = (Map)iterator.next();
                if (childMap.containsKey("virtualType")) {
                    LeafNode.deserializeInto(childMap, this);
                } else {
                    this.applyRule(deserialize(childMap));
                }
            }
        }

        try {
            this.typeMappings = (LinkedHashSet)((List<Map>)map.get("listOfTypeMappings")).stream().map(MaskedField::fromMap).collect(LinkedHashSet::new, HashSet::add, AbstractCollection::addAll);
        } catch (Exception e) {
            Logger.error(e, "Could not deserialize type mappings.");
        }

    }

    /**
     * Legacy maps hold one masking method per node, so the result has a single mapping for the
     * field's main type. Children are read depth-first before this node is attached, and each
     * child attaches itself here through applyRule.
     */
    private static MaskingNode deserializeNode(Map map, MaskingTreeNode parentNode) {
        // 1) construct a node from the map and attach its parent (if any) and children.
        MaskingNode node = new MaskingNode();
        Object mongoField = map.get("mongoField");
        Object dataMaskingMethod = map.get("dataMaskingMethod");
        Object transformationInfo = map.get("transformationInfo");
        Object children = map.get("children");
        Object detectedFieldType = map.get("detectedFieldType");
        Object warnWhenUnmasked = map.get("warnWhenUnmaskedObj");
        final FieldSpec mappedField = DataMaskingUtils.mapToField((Map)mongoField);
        if (mappedField == null) {
            throw new ConfigurationException("No associated mongo field associated with this node could be found");
        } else {
            node.setMongoField(mappedField);
            if (children != null) {
                for (final Object next : (List)children) {
                    Map childMap = (Map)next;
                    deserializeNode(childMap, node);
                }
            }

            // 2) enhance internal node data (configurations):
            MaskingMethod maskingMethod = MaskingMethod.fromString((String)dataMaskingMethod);
            // Without a detected type, UNKNOWN is used, which makes the third create argument true
            // only when its field type equals the field's own.
            final MongoType detectedType;
            if (detectedFieldType != null) {
                final DocumentField docField = new DocumentField("", FieldType.fromString((String)detectedFieldType));
                detectedType = FieldSpec.resolveRootType(docField, false, true);
            } else {
                detectedType = ScalarSchemaType.UNKNOWN;
            }
            final MaskedField maskedField = MaskedField.create(mappedField.getType(), maskingMethod, detectedType.getType() == mappedField.getType().getType());
            // Missing transformation info throws ConfigurationException, even though the children
            // are already read.
            if (transformationInfo == null) {
                throw new ConfigurationException("No transformation information associated with this node could be found");
            } else {
                FieldBase configuration = FieldBase.fromMap((Map)transformationInfo);
                maskedField.setConfiguration(configuration);
                if (warnWhenUnmasked != null) {
                    maskedField.setWarnWhenNotMasked((Boolean)warnWhenUnmasked);
                }

                if (parentNode != null) {
                    parentNode.applyRule(node);
                }

                // Leaf counts are updated only when attached, since applyTypeMappings writes to
                // the logical parent; refresh then derives the ignore flags from the single
                // mapping.
                node.setTypeMappingsWithFlag(new LinkedHashSet(List.of(maskedField)), parentNode != null).refresh();
                return node;
            }
        }

    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    @Override
    public void addListener(ChangeEvent listener) {
        Objects.requireNonNull(listener, "Cannot add observer: observer is null");
        this.observers.add(listener);
    }

    /**
     * Removes one occurrence only.
     */
    @Override
    public void removeListener(ChangeEvent listener) {
        Objects.requireNonNull(listener, "Cannot remove observer: observer is null");
        this.observers.remove(listener);
    }

    /**
     * Listeners must not add or remove observers from onChange, because the list's iterator would
     * fail.
     */
    @Override
    public void fireChange() {
        if (this.notificationsEnabled) {
            Iterator iterator = this.observers.iterator();

            while(iterator.hasNext()) {
                ChangeEvent listener = (ChangeEvent)iterator.next();
                listener.onChange(this);
            }

        }
    }

    /**
     * Reads a snapshot of the parent's children; empty at the last position or without a parent.
     */
    private Optional nextSibling() {
        MaskingTreeNode parentNode = this.getParent();
        if (parentNode == null) {
            return Optional.empty();
        } else {
            List siblings = parentNode.getChildren();
            int position = siblings.indexOf(this);
            if (position == siblings.size() - 1) {
                return Optional.empty();
            } else {
                return Optional.of((MaskingTreeNode) siblings.get(position + 1));
            }
        }
    }

    /**
     * Empty at the first position or without a parent.
     */
    private Optional previousSibling() {
        MaskingTreeNode parentNode = this.getParent();
        if (parentNode == null) {
            return Optional.empty();
        } else {
            List siblings = parentNode.getChildren();
            int position = siblings.indexOf(this);
            if (position == 0) {
                return Optional.empty();
            } else {
                return Optional.of((MaskingTreeNode) siblings.get(position - 1));
            }
        }
    }

    /**
     * Calls do not nest: one enable ends any suspension and always fires once, even if nothing
     * changed.
     */
    public void setNotificationsEnabled(boolean enabled) {
        this.notificationsEnabled = enabled;
        if (enabled) {
            this.fireChange();
        }

    }

    /**
     * Delegates so config inheritance and notification happen on every reparenting.
     */
    @Override
    public MaskingTreeNode setParent(MaskingTreeNode newParent) {
        return this.setParentNode(newParent);
    }

    /**
     * Skips virtual nodes, so the logical parent is always a real node or null.
     */
    @Override
    public MaskingTreeNode getLogicalParent() {
        return this.getRootNode();
    }
}
