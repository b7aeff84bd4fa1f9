/*
 * Holds one chart series as an ordered, mutable list of ColoredEntry points with an optional name
 * and color. A series is built from any iterable of points or from key-to-Double entries.
 * ChartBuilder pairs points with rendered nodes by index, so sortPoints and reversePoints, which
 * reorder the list in place, change which point each bar or slice stands for.
 */
package t3.utils.gui.popup;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.math3.exception.NullArgumentException;
import org.eclipse.swt.graphics.RGB;

/**
 * A factory for accumulating data to be displayed in a Chart.
 */
public class ChartDataFactory {

	private final List<ColoredEntry> points;
	private Optional<String> name = Optional.empty();
	private RGB color;

	private ChartDataFactory(Iterable iterable) {
		// Copies the iterable into a new list, so later changes to the source do not reach the
		// points.
		points = Lists.newArrayList(iterable);
	}

	public static ChartDataFactory ofEntries(Iterable<? extends Map.Entry<?, Double>> entries) {
		return of(StreamSupport.stream(entries.spliterator(), false)
				.map(kv -> {
					Object key = kv.getKey();
					Double number = kv.getValue();
					// A null value throws NullArgumentException; null keys are accepted.
					if (number == null) {
						throw new NullArgumentException();
					}
					return new ColoredEntry(key, number.doubleValue());
				})
				.collect(Collectors.toList()));
	}

	public static ChartDataFactory of(Iterable entries) {
		return new ChartDataFactory(entries);
	}

	public ChartDataFactory setName(String name) {
		if (name != null) {
			this.name = Optional.of(name);
		}
		else {
			this.name = Optional.empty();
		}
		return this;
	}

	public ChartDataFactory setColor(RGB color) {
		this.color = color;
		return this;
	}

	public Optional<RGB> getColor() {
		return Optional.ofNullable(color);
	}

	public List<ColoredEntry> getPoints() {
		// Returns a read-only view of the live list, so it reflects later sorts and reversals.
		return Collections.unmodifiableList(points);
	}

	public Optional<String> getName() {
		return name;
	}

	/**
	 * Makes one single-point series per point. Each copies this name and takes the point's own
	 * color, or else this series' color.
	 */
	public List splitByPoint() {
		return points.stream()
				.map(p -> new ChartDataFactory(Lists.newArrayList(p))
						.setColor(p.getColor().orElse(getColor().orElse(null)))
						.setName(getName().orElse(null))
				).collect(Collectors.toList());
	}

	public void sortPoints(Comparator comparator) {
		points.sort(comparator);
	}

	public void reversePoints() {
		List list = Lists.newArrayList(points);
		points.clear();
		points.addAll(Lists.reverse(list));
	}

}
