package app.chart.data;

import java.util.Collection;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import javafx.util.Pair;

import app.utils.document.FieldType;
import app.utils.NumberUtils;
import stats.summary.NamedSummary;
import stats.summary.StatsBase;
import stats.summary.TypedSummary;

/**
 * Keeps statistics of a document field, an array element or an array's elements summary, with one child node per
 * seen field type.
 * <p/>
 * The kind of this node is kept in {@link #pathKind}, its name in {@link #name}.
 */
public class ExampleValue extends DataNode {

	String name;
	/**
	 * Children are ordered by the type's string form, so iteration and snapshots list types
	 * alphabetically by name rather than in enum order.
	 */
	final TreeMap<FieldType, FieldNode> children = new TreeMap<>((type, type1) -> type.toString().compareTo(type1.toString()));

	/**
	 * The ratio of this field compared to its parent. Refreshed by {@link #prepare()}.
	 */
	double parentRatio = 0;

	/**
	 * The ratio of this field compared to its nearest {@link ExampleValue} ancestor.
	 */
	double nestedRatio = 0;

	/**
	 * The kind of node that this ExampleValue node represents.
	 */
	NodeKind pathKind;

	/**
	 * Create a new stats instance for a document field with the given name.
	 *
	 * @param parent the parent of this abstraction.
	 * @param name   the name of the document field.
	 */
	public ExampleValue(DataNode parent, String name) {
		this(parent, name, NodeKind.DOC_FIELD);
	}

	/**
	 * Creates a new stats instance for a document field, or array element, or array "all entries" summary.
	 * <p/>
	 * <ul>
	 * <li>When representing a document field, use {@link NodeKind#DOC_FIELD}.</li>
	 * <li>When representing an array summary, use {@link NodeKind#ARRAY_ELEMENTS_SUMMARY}.</li>
	 * <li>When representing an array element, use {@link NodeKind#ARRAY_ELEMENT}.</li>
	 * </ul>
	 *
	 * @param parent   the parent of this abstraction.
	 * @param name     the name of the document field, or array index.
	 * @param pathKind the relation of this abstraction to its parent.
	 */
	public ExampleValue(DataNode parent, String name, NodeKind pathKind) {
		super(parent);
		this.name = name;
		this.pathKind = pathKind;
	}

	/**
	 * Get the fully qualified name in the scope of the document that this field is contained in.
	 *
	 * @return the name of this field
	 */
	public final String getName() {
		String name;
		// An elements summary appends its name to the ancestor's full name with no dot, e.g.
		// "tags" and "[*]" give "tags[*]".
		if (this.pathKind == NodeKind.ARRAY_ELEMENTS_SUMMARY) {
			name = this.name;
			ExampleValue found = findStatsAncestor();
			if (found != null)
				name = found.getName() + name;
		} else if (this.pathKind == NodeKind.ARRAY_ELEMENT) {
			// An element index is joined with a dot, e.g. "tags.0"; with no ExampleValue ancestor
			// the result starts with the dot, as ".0".
			ExampleValue found = findStatsAncestor();
			String left = "";
			if (found != null)
				left = found.getName();
			name = left + "." + this.name;
		} else
			name = this.name;
		return name;
	}

	public String getSegment() {
		return this.name;
	}

	public final Collection<FieldNode> getChildren() {
		return this.children.values();
	}

	public final ObjectNode getObjectStats() {
		return (ObjectNode) this.children.get(FieldType.OBJECT);
	}

	public final ArrayNode getArrayStats() {
		return (ArrayNode) this.children.get(FieldType.ARRAY);
	}

	/** Returns the object stats instance, creating one if needed. */
	public final ObjectNode ensureObjectStats() {
		return (ObjectNode) add(FieldType.OBJECT, 0);
	}

	/** Returns the array stats instance, creating one if needed. */
	public final ArrayNode ensureArrayStats() {
		return (ArrayNode) add(FieldType.ARRAY, 0);
	}

	public final FieldNode increment(FieldType type) {
		return add(type, 1);
	}

	/**
	 * This node's count grows by count even when it is 0, which the ensure* methods use to create
	 * a child without counting it. Every type that replaceTypeForNumber maps shares the single
	 * NUMBER child.
	 */
	public final FieldNode add(FieldType type, long count) {
		this.count += count;//only set the total count value, then delegate to specialized object
		FieldType key = type;
		//all numeric types share one child node
		if (NumberUtils.classOfFieldType(type).isPresent())
			key = FieldType.NUMBER;
		FieldNode childNode = this.children.get(key);
		if (childNode == null) {
			childNode = StatsFactory.create(this, key);
			this.children.put(key, childNode);
		}
		// The numeric child splits the count per concrete type through addCount, which also raises
		// its own total; other children only get the total.
		if (childNode instanceof NumericNode)
			((NumericNode) childNode).addCount(type, count);
		else
			childNode.count += count;
		return childNode;
	}

	public final boolean isRoot() {
		return this.parent == null;
	}

	@Override
	public void refresh() {
		// A non-root weight is the product of ratios up the chain, e.g. parentRatio 0.5 under a
		// parent weight of 0.8 gives 0.4. The parent must be refreshed first.
		if (this.parent == null) {
			//this is the root stats node
			this.weight = this.parentRatio;
		} else {
			this.weight = this.parentRatio * this.parent.weight;
		}
	}

	private void computeParentRatio() {
		if (this.parent == null) {
			this.parentRatio = 1d;
			return;
		}
		// Double division, so a parent count of 0 yields NaN or infinity instead of throwing.
		this.parentRatio = ((double) this.count) / ((double) this.parent.count);
	}

	public final double getParentRatio() {
		return this.parentRatio;
	}

	private void computeNestedRatio() {
		ExampleValue marker = findStatsAncestor();
		//ratio relative to the nearest ExampleValue ancestor, or 1 if there is none
		if (marker == null) {
			this.nestedRatio = 1d;
		} else {
			// A marker count of 0 yields NaN or infinity, as in computeParentRatio.
			this.nestedRatio = ((double) this.count) / ((double) marker.count);
		}
	}

	/**
	 * This ratio represents the likelihood that this field is present given that its nearest ExampleValue ancestor exists.
	 *
	 * @return the ratio of count compared to the nearest ExampleValue ancestor's count.
	 */
	public final double getNestedRatio() {
		return this.nestedRatio;
	}

	@Override
	public void prepare() {
		// Only the ratios are computed here; refresh must run afterwards for weight to reflect
		// them.
		computeParentRatio();
		computeNestedRatio();
	}

	@Override
	public boolean hasChildren() {
		return !this.children.isEmpty();
	}

	public NamedSummary toData2() {
		NamedSummary data = new NamedSummary();
		super.saveState(data);
		data.name = this.name;
		this.children.forEach((BiConsumer<FieldType, FieldNode>) (type, stats) -> {
			TypedSummary targetKey = stats.createSnapshot();
			// Keys are stored as the type's string form; fromData maps them back with
			// FieldType.fromString.
			data.instances.put(type.toString(), targetKey);
		});
		data.inDocumentProbability = this.parentRatio;
		data.parentMemberProbability = this.nestedRatio;
		data.internalType = this.pathKind.toString();
		return data;
	}

	/**
	 * Splits the name of this field at its dots, ignoring brackets, and returns the first two parts.
	 *
	 * @return key=first name part, value=second name part.
	 */
	public final Pair getPathPair() {
		// The name must contain a dot once brackets are removed, otherwise split[1] throws. For
		// example, "a[0].b" gives ("a0", "b").
		String[] split = this.name.replace("[", "").replace("]", "").split("\\.");
		return new Pair(split[0], split[1]);
	}

	protected final ExampleValue fromData(NamedSummary data) {
		super.restoreState(data);
		this.name = data.name;
		// Restored children are put into the existing map, so entries with the same key are
		// replaced and others are kept.
		data.instances.forEach((BiConsumer<String, TypedSummary>) (key, targetKey) -> this.children.put(FieldType.fromString(key), (FieldNode) DataNode.fromState(this, targetKey)));
		this.parentRatio = data.inDocumentProbability;
		this.nestedRatio = data.parentMemberProbability;
		this.pathKind = NodeKind.valueOf(data.internalType);
		return this;
	}

	/**
	 * Returns the closest ancestor that is an {@link ExampleValue}, or null, if no such ancestor exists.
	 */
	public final ExampleValue findStatsAncestor() {
		DataNode parent;
		// Nodes that are not ExampleValue, such as the type-specific children, are skipped.
		for (parent = this.parent; parent != null && !(parent instanceof ExampleValue); parent = parent.parent) {
		}
		return (ExampleValue) parent;
	}

	public String getPath() {
		StringBuilder parentPath = new StringBuilder();
		ExampleValue child = null;
		// The walk stops after 100 levels and prefixes "..." so that a very deep or cyclic chain
		// still ends. The root's segment is never included, e.g. root > "a" > "b" gives "a.b".
		int maxChainDepth = 100;
		int chainDepth = 0;
		for (ExampleValue marker = this; marker != null; marker = marker.findStatsAncestor()) {
			if ((chainDepth++) >= maxChainDepth) {
				parentPath.insert(0, "...");
				break;
			}
			if (marker.isRoot())
				break;
			if (child != null)
				parentPath.insert(0, ".");
			parentPath.insert(0, marker.getSegment());
			child = marker;
		}
		return parentPath.toString();
	}

	public boolean isArrayElementsSummary() {
		return this.pathKind == NodeKind.ARRAY_ELEMENTS_SUMMARY;
	}

	/**
	 * True for an array's elements summary whose array also keeps its elements per index (the
	 * analysis did not skip nested arrays), false for any other node.
	 */
	public boolean isExpanded() {
		return this.pathKind == NodeKind.ARRAY_ELEMENTS_SUMMARY && this.parent instanceof ArrayNode
				&& !((ArrayNode) this.parent).getElements().isEmpty();
	}

	public boolean isArrayElement() {
		return this.pathKind == NodeKind.ARRAY_ELEMENT;
	}

	/**
	 * Returns true, if this node's path is {@link NodeKind#DOC_FIELD } or false otherwise.
	 *
	 * @return {@code this.pathKind == DOC_FIELD}
	 */
	public boolean isDocField() {
		return this.pathKind == NodeKind.DOC_FIELD;
	}

	public boolean hasArrayChild() {
		return null != this.children.get(FieldType.ARRAY);
	}

	/**
	 * Returns true, if this is an element path within another element path.
	 *
	 * @return true, if the kind of this path is ARRAY_ELEMENT, and also the parent defines a kind to be ARRAY_ELEMENT.
	 */
	public boolean isNestedArrayElement() {
		if (this.pathKind != NodeKind.ARRAY_ELEMENT) {
			return false;
		}
		// Only the nearest ExampleValue ancestor is checked, which for an element is the field
		// that owns the array.
		ExampleValue popParentValue = findStatsAncestor();
		if (popParentValue == null)
			return false;
		return popParentValue.isArrayElement();
	}

	@Override
	public String toString() {
		// Element indices are bracketed, e.g. "[3]".
		if (this.pathKind == NodeKind.ARRAY_ELEMENT)
			return "[" + this.name + "]";
		return getSegment();
	}

	@Override
	public StatsBase createState() {
		return toData2();
	}
}
