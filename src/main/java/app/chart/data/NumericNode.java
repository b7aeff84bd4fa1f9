package app.chart.data;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.types.Decimal128;

import stats.summary.InstanceSummary;
import stats.summary.StatsBase;
import stats.summary.TypedSummary;
import app.utils.document.FieldType;
import app.utils.NumberUtils;

/**
 * Single child shared by all numeric types, holding one sub-node per concrete numeric type; its
 * own type stays MULTIPLE.
 */
public class NumericNode extends FieldNode {

	private FieldNode intStats;
	private FieldNode longStats;
	private FieldNode decimalStats;
	private FieldNode numberStats;

	/**
	 * Create a new instance.
	 *
	 * @param parent the parent of this instance.
	 */
	public NumericNode(ExampleValue parent) {
		super(parent, FieldType.MULTIPLE);
		// createBasic is used because create would build another NumericNode for NUMBER. The
		// sub-nodes take the ExampleValue as their parent, not this node.
		this.intStats = StatsFactory.createBasic(parent, FieldType.NUMBER_INT);
		this.longStats = StatsFactory.createBasic(parent, FieldType.NUMBER_LONG);
		this.decimalStats = StatsFactory.createBasic(parent, FieldType.NUMBER_DECIMAL);
		this.numberStats = StatsFactory.createBasic(parent, FieldType.NUMBER);
	}

	@Override
	public FieldType getType() {
		// Returns MULTIPLE when more than one concrete type has been seen, that type when exactly
		// one has, and NUMBER when none has.
		return (stream().count() > 1) ? FieldType.MULTIPLE :
				stream().map(FieldNode::getType).findAny().orElse(FieldType.NUMBER);
	}

	@Override
	public void refresh() {
		weight = stream().mapToDouble(node -> {
			node.refresh();
			return node.getWeight();
		}).sum();
	}

	/**
	 * Convenience accessor that returns a stream of the type-specific instances with a count > 0.
	 * <p/>
	 * Note that the count of each element must be > 0. Otherwise, that type has not been seen.
	 *
	 * @return a stream as described.
	 */
	public Stream<FieldNode> stream() {
		return Stream.of(this.intStats, this.longStats, this.decimalStats, this.numberStats).filter(e -> e.getCount() > 0);
	}

	@Override
	public String getTypeName() {
		return "Numeric";
	}

	/**
	 * Runs every stats instance's prepare method and computes the ratio.
	 */
	@Override
	void prepare() {
		// The sum of the sub-ratios, e.g. 0.25 int plus 0.5 double gives 0.75.
		this.ratio = stream().mapToDouble(node -> {
			node.prepare();
			return node.getRatio();
		}).sum();
	}

	/**
	 * The ratio has been updated by the current node, and each of its children.
	 * Per type, each type-stat-ratio represents the conditional probability that a number is of that type.
	 * However, here we represent the conditional probability that a number is either int, long, decimal or
	 * number, independent of its type.
	 *
	 * @return a conditional probability that, given it is a number, has arbitrary numeric type.
	 */
	@Override
	public double getRatio() {
		return this.ratio;
	}

	@Override
	public boolean hasChildren() {
		return stream().findAny().isPresent();
	}

	@Override
	public boolean isInArraySummary() {
		return false;
	}

	@Override
	public boolean isInArrayElement() {
		return false;
	}

	@Override
	public String toString() {
		return "Numeric";
	}

	@Override
	protected void notifyChildren(Object value) {
		//Optional type conversion
		value = NumberUtils.toOptionalNumber(value).orElse(0);
		super.notifyChildren(value);

		if (value instanceof Decimal128) {
			this.decimalStats.notifyChildren(value);
		} else {
			Number num = (Number) value;
			// A Number that is none of Double, Integer or Long reaches only the shared statistics.
			if (num instanceof Double)
				this.numberStats.notifyChildren(num);
			else if (num instanceof Integer)
				this.intStats.notifyChildren(num);
			else if (num instanceof Long)
				this.longStats.notifyChildren(num);
		}
	}

	public FieldNode[] toArray2() {
		return stream().collect(Collectors.toList()).toArray(new FieldNode[0]);
	}

	public void addCount(FieldType type, long count) {
		this.count += count;
		// Any other type raises only the total.
		switch (type) {
			case NUMBER_INT:
				this.intStats.count += count;
				break;
			case NUMBER_LONG:
				this.longStats.count += count;
				break;
			case NUMBER_DECIMAL:
				this.decimalStats.count += count;
				break;
			case NUMBER:
				this.numberStats.count += count;
				break;
		}
	}

	public InstanceSummary toData() {
		InstanceSummary data = new InstanceSummary();
		fillData(data);
		return data;
	}

	protected final void fillData(InstanceSummary data) {
		//the parent's copy is written with the NUMBER type
		this.type = FieldType.NUMBER;
		try {
			super.copyTo(data);
		} finally {
			//always reset, even if exception occurs
			this.type = FieldType.MULTIPLE;
		}
		data.longInstance = this.longStats.createSnapshot();
		data.decimalInstance = this.decimalStats.createSnapshot();
		data.intInstance = this.intStats.createSnapshot();
		data.doubleInstance = this.numberStats.createSnapshot();
	}

	@Override
	public void restoreState(StatsBase data) {
		InstanceSummary state = (InstanceSummary) data;
		super.restoreState(state);
		// Set after super.restoreState, because the snapshot stores NUMBER.
		this.type = FieldType.MULTIPLE;
		this.longStats.restoreState(state.longInstance);
		this.decimalStats.restoreState(state.decimalInstance);
		this.intStats.restoreState(state.intInstance);
		this.numberStats.restoreState(state.doubleInstance);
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
