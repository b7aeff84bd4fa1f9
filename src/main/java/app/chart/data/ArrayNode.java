package app.chart.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stats.summary.ArraySummary;
import stats.summary.StatsBase;
import stats.summary.TypedSummary;
import app.stats.Histogram;
import app.stats.Statistic;
import app.utils.document.FieldType;

/**
 * Per-field array statistics: a length histogram, an elements summary over all indices, and one
 * ExampleValue per index.
 */
public class ArrayNode extends FieldNode {

	private static final int LENGTH_HISTOGRAM_ID = 127;

	private ExampleValue elementsSummary;
	/**
	 * The statistics of the array elements, one per array index.
	 */
	private List<ExampleValue> elements = new ArrayList<>();

	/**
	 * A histogram for the array's size
	 */
	private final List<Statistic> lengthHistograms = new ArrayList<>();

	/**
	 * Create a new instance.
	 *
	 * @param parent the parent of this instance.
	 */
	public ArrayNode(ExampleValue parent) {
		super(parent, FieldType.ARRAY);
		// The summary's parent is this node, so its nearest ExampleValue ancestor is the field
		// that owns the array.
		this.elementsSummary = new ExampleValue(this, "[*]", NodeKind.ARRAY_ELEMENTS_SUMMARY);

		//size distribution of each array
		this.lengthHistograms.add(new Histogram(LENGTH_HISTOGRAM_ID, x -> x != null ? ((List) x).size() : 0).setTitle("Array-Length Histogram")
				.setValueLabel("Array-Length")
				.setMessageFormat("On average, there are %s arrays with a length inside the interval [%s, %s)."));
	}

	@Override
	public Stream streamChildren() {
		// Length histograms come before the other children.
		return Stream.concat(this.lengthHistograms.stream(), this.children.stream());
	}

	public ExampleValue getElementsSummary() {
		return this.elementsSummary;
	}

	public Collection<ExampleValue> getElements() {
		return this.elements;
	}

	@Override
	protected void notifyChildren(Object value) {
		// A null array counts as length 0, and no element is passed on.
		List arr = (List) value;
		this.lengthHistograms.forEach(c -> c.accept(arr));
		if (arr != null)
			arr.forEach(super::notifyChildren);
	}

	/**
	 * Records an element of the given type at the given index, creating the per-index statistics up to that index.
	 */
	public FieldNode recordElementAt(FieldType type, int index) {
		// Every recorded element is also counted in the summary.
		this.elementsSummary.increment(type);
		// The list grows up to the index, e.g. with size 2 and index 4, entries 2, 3 and 4 are
		// created. A negative index makes get throw.
		for (int i = this.elements.size(); i <= index; ++i) {
			this.elements.add(new ExampleValue(this, String.valueOf(i), NodeKind.ARRAY_ELEMENT));
		}
		ExampleValue example = this.elements.get(index);
		return example.increment(type);
	}

	/**
	 * Records an element of the given type in the elements summary only, without index information.
	 */
	public void recordElement(FieldType type) {
		this.elementsSummary.increment(type);
	}

	/**
	 * The total number of elements inside all individual arrays of the current field.
	 *
	 * @return the total size
	 */
	public final long getTotalElements() {
		return this.elementsSummary.count;
	}

	/**
	 * The average number of elements inside an array.
	 *
	 * @return the average
	 */
	public final double getElementsPerArray() {
		// 12 elements over 3 arrays gives 4.0; a count of 0 yields NaN or infinity.
		return ((double) this.elementsSummary.count) / this.count;
	}

	@Override
	public String toString() {
		return "Array";
	}

	@Override
	public boolean hasChildren() {
		// Only per-index elements count; the summary is always present.
		return !this.elements.isEmpty();
	}

	public ArraySummary toData() {
		ArraySummary data = new ArraySummary();
		fillData(data);
		return data;
	}

	protected final void fillData(ArraySummary data) {
		super.copyTo(data);
		data.elementTypeSummary = this.elementsSummary.toData2();
		data.arraySummaries.addAll(this.lengthHistograms.stream().map(Statistic::toState).collect(Collectors.toList()));
		data.elementsAtIndex.addAll(this.elements.stream().map(ExampleValue::toData2).collect(Collectors.toList()));
	}

	@Override
	public void restoreState(StatsBase data) {
		ArraySummary arrayState = (ArraySummary) data;
		super.restoreState(arrayState);
		this.elementsSummary = (ExampleValue) fromState(this, arrayState.elementTypeSummary);
		// anyMatch stops at the first state that a histogram's restore accepts.
		this.lengthHistograms.forEach(x -> arrayState.arraySummaries.stream().anyMatch(y -> x.restore(y)));
		this.elements = (List) arrayState.elementsAtIndex.stream().map(x -> (ExampleValue) fromState(this, x)).collect(Collectors.toList());
	}

	@Override
	public TypedSummary createSnapshot() {
		return toData();
	}

	@Override
	public StatsBase createState() {
		return toData();
	}
}
