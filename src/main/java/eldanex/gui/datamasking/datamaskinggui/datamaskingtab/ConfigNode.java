package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.utils.ChangeEvent;
import app.utils.ChangeNotifier;
import t3.utils.sqlexport.schema.ArraySchemaType;
import t3.utils.sqlexport.schema.CompositeSchemaType;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.MongoType;

/**
 * The masking configuration of one unit: the tree of MaskingNodes under one root (the collection),
 * the tree filter chosen in the tab, and whether the unit is enabled. It is the single element of
 * the masking tree's input, listens to every node of its tree and forwards their changes to its
 * own listeners (the unit).
 */
public class ConfigNode implements ChangeEvent, ChangeNotifier {

    /**
     * Written into every saved map; fromMap does not read it back.
     */
    private static final int VERSION = 1;

    private final MaskingNode root;
    private FilterOption filterOption = FilterOption.SHOW_ALL_FIELDS;
    private boolean enabled = true;
    /**
     * While false, fireChange drops every change; setNotificationsEnabled(true) fires one change
     * in their place.
     */
    private boolean notificationsEnabled = true;
    /**
     * Listeners in registration order; addListener keeps each one at most once.
     */
    private final List<ChangeEvent> observers = new ArrayList<>();

    /**
     * A configuration for the schema: one node per field, sub-fields of objects under a "Fields"
     * group and fields of array elements under an "Indices" group. Nothing is masked.
     */
    public ConfigNode(FieldSpec schema) {
        Objects.requireNonNull(schema, "schema");
        // The root is built first so that addFields has an owner to hang the top-level fields on.
        this.root = new MaskingNode(schema, this);
        // isRoot true: fields of an array type directly under the root are added as plain fields,
        // not under an Indices group.
        addFields(root, schema, true);
    }

    /** Wraps an existing root (read from a map or copied) and adopts its whole tree. */
    private ConfigNode(MaskingNode root) {
        this.root = Objects.requireNonNull(root, "root");
        // A read or copied tree is not yet listened to by this config; adopt sets the config and
        // the listener on every node.
        adopt(root);
    }

    private void addFields(MaskingNode owner, FieldSpec field, boolean isRoot) {
        for (MongoType type : field.getTypes()) {
            // Only object and array types have sub-fields; any other type adds nothing.
            if (!(type instanceof CompositeSchemaType)) {
                continue;
            }
            boolean inIndices = type instanceof ArraySchemaType;
            for (FieldSpec child : ((CompositeSchemaType) type).getFieldList()) {
                MaskingNode node = new MaskingNode(owner, child);
                // The second argument puts the node under Indices: element fields of an array go
                // there, except directly below the root.
                owner.addChild(node, !isRoot && inIndices);
                addFields(node, child, false);
            }
        }
    }

    /** Makes this the config of every node below root and listens to each real node. */
    private void adopt(MaskingTreeNode node) {
        node.setConfig(this);
        // Only real nodes notify. Removing before adding keeps this config from being registered
        // twice when a node is adopted again.
        if (node instanceof MaskingNode) {
            ((MaskingNode) node).removeListener(this);
            ((MaskingNode) node).addListener(this);
        }
        for (Object child : node.getChildren()) {
            adopt((MaskingTreeNode) child);
        }
    }

    public MaskingNode getRoot() {
        return root;
    }

    public FilterOption getFilterOption() {
        return filterOption;
    }

    public void setFilterOption(FilterOption filterOption) {
        this.filterOption = Objects.requireNonNull(filterOption, "filterOption");
        fireChange();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        fireChange();
    }

    /** Every real node below the root, depth first, virtual groups skipped. */
    public List<MaskingNode> getLeaves() {
        List<MaskingNode> leaves = new ArrayList<>();
        collect(root, leaves);
        return leaves;
    }

    private static void collect(MaskingTreeNode node, List<MaskingNode> out) {
        for (Object child : node.getChildren()) {
            if (child instanceof MaskingNode) {
                out.add((MaskingNode) child);
            }
            // Virtual groups are recursed into but never collected, so fields under Fields/Indices
            // are still reached.
            collect((MaskingTreeNode) child, out);
        }
    }

    /**
     * The nodes the masking applies to: masked nodes that are not inside an object or array whose
     * own masking already covers them (ignoreChildren / ignoreIndices of an ancestor).
     */
    public List<MaskingNode> getFields() {
        return getLeaves().stream().filter(MaskingNode::hasMaskedMappings).filter(ConfigNode::isEffective)
                .collect(Collectors.toList());
    }

    private static boolean isEffective(MaskingNode node) {
        MaskingNode child = node;
        MaskingNode owner = node.getRootNode();
        while (owner != null) {
            // Each step checks the ancestor's flag against how the node below it sits: under the
            // ancestor's Indices group, ignoreIndices covers it; otherwise ignoreChildren does.
            if (child.isInVirtualIndices() ? owner.isIgnoreIndices() : owner.isIgnoreChildren()) {
                return false;
            }
            child = owner;
            owner = owner.getRootNode();
        }
        return true;
    }

    public int getMaskedFieldCount() {
        return getFields().size();
    }

    /** The type masked most often; the root's type when nothing is masked. */
    public MongoType getMostCommonType() {
        return mostCommon(MaskedField::getMongoType, root.getMongoField().getType());
    }

    /** The masking method used most often; NOT_MASKED when nothing is masked. */
    public MaskingMethod getMostCommonMethod() {
        return mostCommon(MaskedField::getMaskingMethod, MaskingMethod.NOT_MASKED);
    }

    private <T> T mostCommon(Function<MaskedField, T> key, T fallback) {
        // Counts stay in first-seen order, and on a tie max keeps the first: with STRING=2 and
        // INT=2, the one counted first wins.
        Map<T, Long> counts = new LinkedHashMap<>();
        for (MaskingNode node : getFields()) {
            for (Object o : node.getDataTypes()) {
                MaskedField mapping = (MaskedField) o;
                // NOT_MASKED mappings of a masked node are not counted.
                if (mapping.getMaskingMethod() != MaskingMethod.NOT_MASKED) {
                    counts.merge(key.apply(mapping), 1L, Long::sum);
                }
            }
        }
        return counts.entrySet().stream().max(Comparator.comparingLong(Map.Entry::getValue)).map(Map.Entry::getKey)
                .orElse(fallback);
    }

    /**
     * For masking in place the _id field cannot be changed, so its masking is reset; in both
     * cases listeners are told the configuration changed.
     */
    public void applyInPlaceRules(boolean inPlace) {
        if (inPlace) {
            for (Object child : root.getChildren()) {
                // Only a top-level _id with a masked mapping is reset; a nested field named _id
                // keeps its masking.
                if (child instanceof MaskingNode node && "_id".equals(node.getMongoField().getName())
                        && node.hasMaskedMappings()) {
                    node.setTypeMappingsWithFlag(unmasked(node), false);
                }
            }
        }
        // Fires even when inPlace is false or nothing was reset.
        fireChange();
    }

    /** Resets every node to NOT_MASKED. */
    public void clearMasking() {
        // Held so that listeners get one change at the end instead of one per node; the finally
        // turns notifications back on even if a node throws.
        setNotificationsEnabled(false);
        try {
            for (MaskingNode node : getLeaves()) {
                node.setTypeMappingsWithFlag(unmasked(node), false);
                node.refresh();
            }
        } finally {
            setNotificationsEnabled(true);
        }
    }

    private static LinkedHashSet<MaskedField> unmasked(MaskingNode node) {
        LinkedHashSet<MaskedField> result = new LinkedHashSet<>();
        for (Object o : node.getDataTypes()) {
            MaskedField mapping = (MaskedField) o;
            // Keeps the type and the detected flag; only the method becomes NOT_MASKED.
            result.add(MaskedField.create(mapping.getMongoType(), MaskingMethod.NOT_MASKED, mapping.isDetected()));
        }
        return result;
    }

    /** A deep copy (own nodes, same settings) with no listeners. */
    public ConfigNode copy() {
        // The round trip through a map builds fresh nodes; this config's listeners are not carried
        // over.
        return fromMap(toMap());
    }

    /**
     * A copy of the configuration for another collection: the same tree and masking, with the
     * root field renamed.
     */
    public static ConfigNode forCollection(ConfigNode source, String collectionName) {
        ConfigNode copy = source.copy();
        FieldSpec oldRoot = copy.root.getMongoField();
        // A new FieldSpec with the same parent, types and multiplicity; only the name differs.
        copy.root.setMongoField(new FieldSpec(oldRoot.getParent(), collectionName, oldRoot.getTypes(), oldRoot.isMultiple()));
        return copy;
    }

    /** Runs the action on each node, with this config's notifications held until the end. */
    public static void applyToAll(Collection<MaskingNode> nodes, Consumer<MaskingNode> action) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        // Notifications are held only on the first node's config; nodes of any other config keep
        // notifying during the action.
        ConfigNode config = nodes.iterator().next().getConfig();
        if (config != null) {
            config.setNotificationsEnabled(false);
        }
        try {
            nodes.forEach(action);
        } finally {
            if (config != null) {
                config.setNotificationsEnabled(true);
            }
        }
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("version", VERSION);
        map.put("root", root.toMap());
        map.put("filterOption", filterOption.name());
        map.put("enabled", enabled);
        return map;
    }

    /**
     * Reads a map written by toMap. A map without a "root" entry is read as the root node itself
     * (older files saved the tree only).
     */
    public static ConfigNode fromMap(Map map) {
        Object rootMap = map.get("root");
        // Without a "root" entry, the whole map is read as the root node.
        ConfigNode config = new ConfigNode(MaskingNode.deserialize(rootMap instanceof Map ? (Map) rootMap : map));
        Object option = map.get("filterOption");
        if (option instanceof String) {
            try {
                // The fields are set directly because the setters would fire a change.
                config.filterOption = FilterOption.valueOf((String) option);
            } catch (IllegalArgumentException e) {
                // An unknown option name falls back to SHOW_ALL_FIELDS; a missing or non-string
                // value keeps the default as well.
                config.filterOption = FilterOption.SHOW_ALL_FIELDS;
            }
        }
        Object enabledValue = map.get("enabled");
        // A missing or non-boolean value leaves the unit enabled.
        if (enabledValue instanceof Boolean) {
            config.enabled = (Boolean) enabledValue;
        }
        return config;
    }

    /** While disabled, changes are dropped; enabling fires one change. */
    public void setNotificationsEnabled(boolean enabled) {
        this.notificationsEnabled = enabled;
        // Re-enabling fires once, even when nothing changed while notifications were held.
        if (enabled) {
            fireChange();
        }
    }

    /** A node of the tree changed: pass it on. */
    @Override
    public void onChange(Object source) {
        fireChange();
    }

    @Override
    public void addListener(ChangeEvent listener) {
        Objects.requireNonNull(listener, "Cannot add observer: observer is null");
        if (!observers.contains(listener)) {
            observers.add(listener);
        }
    }

    @Override
    public void removeListener(ChangeEvent listener) {
        observers.remove(listener);
    }

    @Override
    public void fireChange() {
        if (!notificationsEnabled) {
            return;
        }
        // Iterates over a copy so that a listener may add or remove listeners while it is being
        // notified.
        for (ChangeEvent listener : new ArrayList<>(observers)) {
            listener.onChange(this);
        }
    }

    @Override
    public String toString() {
        return root.getMongoField().getName();
    }
}
