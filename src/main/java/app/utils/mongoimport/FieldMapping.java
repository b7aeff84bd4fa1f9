/*
 * Describes one related dataset: the dataset itself, the name of the parent dataset it joins to,
 * and the JoinColumnPair list for that join. toMap and fromMap turn it into a plain map under the
 * keys "dataset", "parentDatasetName" and "joinConditions" and back, delegating to Dataset and
 * JoinColumnPair for the nested values. equals and hashCode cover all three fields, so a mapping
 * read back with fromMap equals the one that was written.
 */
package app.utils.mongoimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FieldMapping {

	Dataset dataset;
	private String parentDatasetName;
	/**
	 * Raw list whose elements toMap casts to JoinColumnPair; it must be non-null whenever toMap
	 * runs, because it is streamed without a null check.
	 */
	private List joinConditions;

	/**
	 * The constructor keeps the caller's list as given, while setJoinConditions stores a copy.
	 */
	public FieldMapping(Dataset dataset, String parentDatasetName, List joinConditions) {
		this.dataset = dataset;
		this.parentDatasetName = parentDatasetName;
		this.joinConditions = joinConditions;
	}

	public Dataset getDataset() {
		return dataset;
	}

	public String getParentDatasetName() {
		return parentDatasetName;
	}

	public List getJoinConditions() {
		return joinConditions;
	}

	public void setDataset(Dataset dataset) {
		this.dataset = dataset;
	}

	public void setParentDatasetName(String parentDatasetName) {
		this.parentDatasetName = parentDatasetName;
	}

	public void setJoinConditions(List joinConditions) {
		// Copying here means later changes to the caller's list do not alter this mapping or its
		// hash code.
		this.joinConditions = new ArrayList(joinConditions);
	}

	final Map toMap() {
		Map map = new HashMap<>();
		map.put("dataset", dataset.toMap());
		map.put("parentDatasetName", parentDatasetName);
		// Each join condition becomes its own nested map, so the stored value is a list of maps
		// that fromMap can read back.
		map.put("joinConditions", ((List<JoinColumnPair>) joinConditions).stream().map(JoinColumnPair::toMap).collect(Collectors.toList()));
		return map;
	}

	static FieldMapping fromMap(Map map) {
		Dataset target = Dataset.fromMap((Map) map.get("dataset"));

		String name = (String) map.get("parentDatasetName");
		// Expects "joinConditions" to hold a list of maps; a missing key makes this stream call
		// fail.
		List jcs = (List) ((List<Map>) map.get("joinConditions")).stream().map(JoinColumnPair::fromMap).collect(Collectors.toList());
		return new FieldMapping(target, name, jcs);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;

		if (o == null || getClass() != o.getClass()) return false;

		FieldMapping teDestination = (FieldMapping) o;
		return new EqualsBuilder().append(dataset, teDestination.dataset).append(parentDatasetName, teDestination.parentDatasetName).append(joinConditions, teDestination.joinConditions).isEquals();
	}

	@Override
	public int hashCode() {
		return (new HashCodeBuilder(17, 37)).append(dataset).append(parentDatasetName).append(joinConditions).toHashCode();
	}
}
