/*
 * Holds one dataset node of an import tree: its main dataset, an optional link to a parent dataset
 * with join conditions, and a list of one-to-one relations stored as FieldMapping objects. The
 * parent name and join conditions are null when the single-argument constructor is used.
 * sortedRelations orders the relations so each comes after the dataset it joins to. toMap and
 * fromMap write and read the whole node, relations included, under keys that differ from the ones
 * FieldMapping uses for the same kind of data.
 */
package app.utils.mongoimport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.utils.TopologicalSorter;

public class NodeState {

	Dataset mainDataset;

	/**
	 * Mutable list kept private in practice; getOneToOneRelations hands out a read-only view, and
	 * only addRelation, removeRelation and fromMap change it.
	 */
	List oneToOneRelations = new ArrayList<>();
	String parentDatasetName;
	List joinConditions;

	NodeState(Dataset col) {
		this(col, null, null);
	}

	public NodeState(Dataset col, String parentDatasetName, List joinConditions) {
		this.mainDataset = col;
		this.parentDatasetName = parentDatasetName;
		this.joinConditions = joinConditions;
	}

	/**
	 * The relation joins col to the dataset named destinationTableName, which becomes the
	 * FieldMapping's parent dataset name.
	 */
	public void addRelation(Dataset col, String destinationTableName, List joinConditions) {
		oneToOneRelations.add(new FieldMapping(col, destinationTableName, joinConditions));
	}

	public Dataset getMainDataset() {
		return mainDataset;
	}

	public void setMainDataset(Dataset mainDataset) {
		this.mainDataset = mainDataset;
	}

	public String getParentDatasetName() {
		return parentDatasetName;
	}

	public void setParentDatasetName(String s) {
		this.parentDatasetName = s;
	}

	public List getJoinConditions() {
		return joinConditions;
	}

	public List<FieldMapping> getOneToOneRelations() {
		return Collections.unmodifiableList(oneToOneRelations);
	}

	/**
	 * Returns a set, so a dataset that appears both as main dataset and as a relation, or in two
	 * relations, is listed once.
	 */
	public Set getAllDatasets() {
		Set result = new HashSet();
		result.add(getMainDataset());
		result.addAll((Collection) getOneToOneRelations().stream().map(FieldMapping::getDataset).collect(Collectors.toList()));
		return result;
	}

	// Returns the relations sorted by their dependencies on parent datasets
	public List sortedRelations() {
		// The main dataset is the single root, so a relation whose parent is the main dataset can
		// come first, and one whose parent is another relation's dataset comes after that
		// relation.
		Set roots = Collections.singleton(getMainDataset().getName());
		// Each relation provides exactly one name, its own dataset, and depends on exactly one
		// name, its parent dataset.
		Function getOuts = (Function<FieldMapping, Set>) ((FieldMapping f) -> Collections.singleton(f.getDataset().getName()));
		Function getIns = (Function<FieldMapping, Set>) ((FieldMapping f) -> Collections.singleton(f.getParentDatasetName()));
		return TopologicalSorter.sortByDependencies(oneToOneRelations, getIns, getOuts, roots);
	}

	/**
	 * Only the first relation whose dataset equals col is removed; later duplicates stay.
	 */
	public void removeRelation(Dataset col) {
		for (Iterator iterator = oneToOneRelations.iterator(); iterator.hasNext(); ) {
			FieldMapping f = (FieldMapping) iterator.next();
			if (f.dataset.equals(col)) {
				iterator.remove();
				break;
			}
		}

	}

	final Map toMap() {
		Map builder = new HashMap<>();
		builder.put("mainDataset", mainDataset.toMap());
		// The parent link is written under "parentDatasetOfJoin" and "joinConditionsWithParent",
		// not under the FieldMapping key names.
		builder.put("parentDatasetOfJoin", parentDatasetName);
		// Join conditions may be null here, for a node built without a parent, and that null is
		// stored as is.
		if (joinConditions != null) builder.put("joinConditionsWithParent", ((List<JoinColumnPair>) joinConditions).stream().map(JoinColumnPair::toMap).collect(Collectors.toList()));
		else {
			builder.put("joinConditionsWithParent", null);
		}
		builder.put("oneToOneRelationships", ((List<FieldMapping>) oneToOneRelations).stream().map(FieldMapping::toMap).collect(Collectors.toList()));
		return builder;
	}

	static NodeState fromMap(Map map) {
		final NodeState sc;
		Map mappedDataset = (Map) map.get("mainDataset");
		Dataset dataset = Dataset.fromMap(mappedDataset);
		sc = new NodeState(dataset);
		sc.parentDatasetName = (String) map.get("parentDatasetOfJoin");
		// A null or absent "joinConditionsWithParent" leaves joinConditions null, matching what
		// toMap writes for a node without a parent.
		if (map.get("joinConditionsWithParent") != null) {
			final List mappedJcs = (List) map.get("joinConditionsWithParent");
			sc.joinConditions = (List) ((List<Map>) mappedJcs).stream().map(JoinColumnPair::fromMap).collect(Collectors.toList());
		}
		// Replaces the empty list created by the constructor; the map must contain
		// "oneToOneRelationships", or this stream call fails.
		sc.oneToOneRelations = (List) ((List<Map>) map.get("oneToOneRelationships")).stream().map(FieldMapping::fromMap).collect(Collectors.toList());
		return sc;
	}
}
