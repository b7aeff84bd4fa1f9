/*
 * Builds JavaFX bar, horizontal bar, stacked bar and pie charts from an ordered list of
 * ChartDataFactory series. The chained setters only record options. Each build method then creates
 * the chart and injects a generated stylesheet that colors series from PALETTE. It applies the
 * shared axis, grid, legend, title and size settings, adds the data, and finally attaches tooltip
 * handlers to the rendered nodes; vertical bars also get the click handler. Add series before
 * calling usePercentFormat or any build method, since both read the current series list.
 */
package t3.utils.gui.popup;

import com.google.common.collect.ImmutableList;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Side;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

import org.apache.commons.lang3.Range;

import app.utils.NumberUtils;
import app.utils.Platform2;
import app.utils.TextUtils2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.SwtUtils;

public class ChartBuilder {

	/**
	 * Series colors by position: series j takes entry j modulo 8, so the ninth series reuses the
	 * first color. Alpha suffixes are appended to these six-digit values to form #RRGGBBAA.
	 */
	public final static List<String> PALETTE = ImmutableList.of(
			"#57b757", "#f3622d", "#41a9c9", "#fba71b", "#4258c9", "#9a42c8", "#c84164", "#888888"
	);

	/** Adjust opacity of the primary color */
	public final static String ALPHA_LOW = "99";
	/**
	 * Two-digit hex alpha suffixes. ALPHA_HIGH is used for legend symbols and ALPHA_LOW for bar
	 * fills and pie slices, so fills are more transparent than their legend swatches.
	 */
	public final static String ALPHA_HIGH = "CC";
	public final static String LIGHT_GREY = "CCCCCC";

	/**
	 * Series in the order added. Index j selects chart series j, the CSS classes seriesJ or dataJ,
	 * and the palette color, so the order must stay stable between adding and building.
	 */
	private final List<ChartDataFactory> series = new ArrayList<>();
	private Optional<String> title = Optional.empty();
	private boolean xTickLabelsVisible;
	private boolean yTickLabelsVisible;
	/**
	 * Converts values to text for the value axis. It is also reused for tooltip values and pie and
	 * stacked legend names, so replacing it changes all of them.
	 */
	private StringConverter tickFormatter;
	private boolean legendVisible;
	/**
	 * Maps an entry key before it is shown or tested. Stacked bars and pie slices use it as the
	 * displayed key, chooseAxis tests whether its results are Numbers, and useValuePercentLabels
	 * reads its result as a Number.
	 */
	private Function keyMapper;

	/**
	 * Turns a key into the bar category label and the stacked tooltip label. Its result is cast to
	 * String, so a custom formatter must return a String.
	 */
	private Function labelFormatter;
	private PointLabelFactory tooltipFormatter;
	private Optional<Double> minHeight = Optional.empty();
	private Optional<Double> minWidth = Optional.empty();
	private Optional<Double> maxHeight = Optional.empty();
	private Optional<Double> maxWidth = Optional.empty();
	private Optional<Consumer> clickHandler = Optional.empty();
	/**
	 * When present, numberAxisForRange builds a fixed axis over this range instead of an
	 * auto-ranging one.
	 */
	private Optional<Range<Double>> valueRange = Optional.empty();
	private Optional<Side> legendSide = Optional.empty();
	/**
	 * Applied in styleChart, which runs after the stacked and pie builders set Side.RIGHT, so it
	 * overrides that default.
	 */
	private Optional<Side> legendSideOverride = Optional.empty();
	private boolean labelsVisible;
	private boolean horizontal;
	private boolean gridVisible = true;
	private boolean gapVisible = true;

	/** Maps truncated labels to the full Entry they belong to. */
	private final Map labelMap = new HashMap<>();
	private double scale = 1.0;

	/**
	 * Colors written into the generated stylesheets: fixed light values for reports, theme lookups
	 * otherwise.
	 */
	private final String backgroundColor;
	private final String legendBackground;
	private final String textColor;

	public ChartBuilder(boolean isReport) {
		if (isReport) {
			backgroundColor = "#FFFFFF";
			legendBackground = "#F0F0F0";
			textColor = "#000000";
		}
		else {

			if (ThemeSettings.instance.isDarkTheme()) {
				backgroundColor = Theme.themeColor("primary-background");
			}
			else {
				backgroundColor = "#FFFFFF";
			}
			legendBackground = Theme.themeColor("tertiary-background");
			textColor = Theme.aliasValue("text", "#000000");
		}
		// Passing null installs the default formatters and the identity key mapper, so these
		// fields are non-null before any build.
		setTickFormatter(null);
		setLabelFormatter(null);
		setTooltipFormatter((PointLabelFactory) null);
		setKeyMapper(null);
	}

	public ChartBuilder addSeries(ChartDataFactory... series) {
		Arrays.stream(series).forEach(this.series::add);
		return this;
	}

	/**
	 * The raw list is added unchecked; barStyleSheet and the build methods cast each element to
	 * ChartDataFactory.
	 */
	public ChartBuilder addAllSeries(List ds) {
		series.addAll(ds);
		return this;
	}

	public ChartBuilder setTitle(String title) {
		this.title = Optional.ofNullable(title);
		return this;
	}

	public ChartBuilder setTitleAndLegendSide(String title, Side legendSide) {
		setTitle(title);
		this.legendSide = Optional.ofNullable(legendSide);
		return this;
	}

	public ChartBuilder setMaxHeight(double height) {
		// The double is boxed, so once this is called the Optional is always present.
		this.maxHeight = Optional.ofNullable(height);
		return this;
	}

	public ChartBuilder setMaxWidth(double width) {
		this.maxWidth = Optional.ofNullable(width);
		return this;
	}

	public ChartBuilder setMaxSize(double width, double height) {
		setMaxWidth(width);
		setMaxHeight(height);
		return this;
	}

	public ChartBuilder setMinHeight(double height) {
		this.minHeight = Optional.ofNullable(height);
		return this;
	}

	public ChartBuilder setMinWidth(double width) {
		this.minWidth = Optional.ofNullable(width);
		return this;
	}

	public ChartBuilder setMinSize(double width, double height) {
		setMinWidth(width);
		setMinHeight(height);
		return this;
	}

	/**
	 * Labels each bar with its mapped key read as a number, e.g. a key mapped to 0.25 is labeled
	 * TextUtils2.formatNumber(0.25). keyMapper is read only when a label is formatted, so a key
	 * mapper set after this call still applies. A mapped value that is not a Number throws
	 * ClassCastException during the build.
	 */
	public ChartBuilder useValuePercentLabels() {
		Function valuePercentFormatter = defaultNumberFormatter();
		setLabelFormatter(
				key -> valuePercentFormatter.apply(((Number)keyMapper.apply(key)).doubleValue())
		);
		return this;
	}

	/**
	 * null falls back to the default number formatter, and the function is then wrapped as the
	 * StringConverter the axis needs.
	 */
	public ChartBuilder setTickFormatter(Function tickFormatter) {
		if (tickFormatter == null) {
			tickFormatter = defaultNumberFormatter();
		}
		this.tickFormatter = new DoubleFunctionStringConverter(this, tickFormatter);
		return this;
	}

	public ChartBuilder setLabelFormatter(Function labelFormatter) {
		if (labelFormatter == null) {
			// Default label: keys NumberUtils recognises as numbers go through formatNumber, and
			// any other key is shown with Objects.toString.
			labelFormatter = v -> NumberUtils.toOptionalNumber(v)
					.map(NumberUtils::formatNumber)
					.orElse(Objects.toString(v));
		}
		this.labelFormatter = labelFormatter;
		return this;
	}

	private Function defaultNumberFormatter() {
		return obj -> TextUtils2.formatNumber(((Number)obj).doubleValue());
	}

	/**
	 * Range.between orders its two arguments, so swapped bounds still give a valid range.
	 */
	public ChartBuilder setValueRange(double lowerInclusive, double upperBound) {
		valueRange = Optional.of(Range.between(lowerInclusive, upperBound));
		return this;
	}

	/**
	 * Formats ticks as English percentages with exactly one decimal, e.g. 0.256 becomes 25.6%. The
	 * axis is fixed to 0..1 only when every weight lies in [0, 1] and at least one reaches 0.9.
	 * With no series, or no points, anyMatch is false, so no range is set.
	 */
	public ChartBuilder usePercentFormat() {
		NumberFormat percentInst = NumberFormat.getPercentInstance(Locale.ENGLISH);
		percentInst.setMinimumFractionDigits(1);
		percentInst.setMaximumFractionDigits(1);

		setTickFormatter(x -> percentInst.format((Double) x));

		boolean allWeightedBy1 = series.stream()
				.allMatch(s -> s.getPoints().stream()
						.allMatch(v -> v.getWeight() <= 1.0 && v.getWeight() >= 0.0));
		boolean atLeastOneWeightedByAbout1 = series
				.stream().anyMatch(s -> s.getPoints().stream().anyMatch(v -> v.getWeight() >= 0.9));

		// Example: weights 0.2 and 0.95 fix the axis to 0..1. Weights 0.2 and 0.5 leave it
		// auto-ranged, and so does any weight of 1.2.
		if (allWeightedBy1 && atLeastOneWeightedByAbout1) {
			setValueRange(0.0, 1.0);
		}

		return this;
	}

	public ChartBuilder showXTickLabels() {
		xTickLabelsVisible = true;
		return this;
	}

	public ChartBuilder showYTickLabels() {
		yTickLabelsVisible = true;
		return this;
	}

	public ChartBuilder showLegend() {
		legendVisible = true;
		return this;
	}

	public ChartBuilder hideLegend() {
		legendVisible = false;
		return this;
	}

	/**
	 * Pie charts show the slice labels (key and value) beside the slices.
	 */
	public ChartBuilder showLabels() {
		labelsVisible = true;
		return this;
	}

	/**
	 * buildBarChart then lays the bars out horizontally, as buildHorizontalBarChart does.
	 */
	public ChartBuilder horizontal() {
		horizontal = true;
		return this;
	}

	public ChartBuilder hideGrid() {
		gridVisible = false;
		return this;
	}

	/**
	 * Bars of neighbouring categories touch, as in a histogram.
	 */
	public ChartBuilder noGap() {
		gapVisible = false;
		return this;
	}

	/**
	 * Also turns the legend on. A null side leaves the override empty, so the chart keeps its own
	 * side.
	 */
	public ChartBuilder setLegendSide(Side legendSide) {
		showLegend();
		this.legendSideOverride = Optional.ofNullable(legendSide);
		return this;
	}

	public ChartBuilder setKeyMapper(Function keyMapper) {
		if (keyMapper == null) {
			this.keyMapper = Function.identity();
		}
		else {
			this.keyMapper = key -> keyMapper.apply(key);
		}
		return this;
	}

	public ChartBuilder setClickHandler(Consumer clickHandler) {
		this.clickHandler = Optional.ofNullable(clickHandler);
		return this;
	}

	public ChartBuilder setTooltipFormatter(PointLabelFactory tooltipFormatter) {
		if (tooltipFormatter == null) {
			// Default tooltip is the label, an arrow, then the formatted value, e.g. Apples => 12.
			tooltipFormatter = (e, k, v) -> k + " => " + v;
		}
		this.tooltipFormatter = tooltipFormatter;
		return this;
	}

	public ChartBuilder setTooltipFormatter(BiFunction<String, String, String> lambda) {
		// The two-argument form receives the raw key's toString and the formatted value; it
		// ignores the label the chart passes.
		return setTooltipFormatter((e, k, v) -> lambda.apply(e.getKey().toString(), v));
	}


	/**
	 * For vertical charts the Y axis must be a NumberAxis, or the cast fails. It receives the tick
	 * formatter.
	 */
	private void styleXYAxes(XYChart chart) {
		NumberAxis valueAxis = (NumberAxis) chart.getYAxis();
		valueAxis.setTickLabelFormatter(tickFormatter);
		chart.getXAxis().setTickLabelsVisible(xTickLabelsVisible);
		chart.getYAxis().setTickLabelsVisible(yTickLabelsVisible);
		styleGrid(chart);
		styleChart(chart);
	}

	/**
	 * The value axis is X here, so the visibility flags are swapped: showXTickLabels still
	 * controls the category axis and showYTickLabels the value axis.
	 */
	private void styleSwappedXYAxes(XYChart chart) {
		NumberAxis valueAxis = (NumberAxis) chart.getXAxis();
		valueAxis.setTickLabelFormatter(tickFormatter);
		chart.getXAxis().setTickLabelsVisible(yTickLabelsVisible);
		chart.getYAxis().setTickLabelsVisible(xTickLabelsVisible);
		styleGrid(chart);

		styleChart(chart);
	}

	private void styleGrid(XYChart chart) {
		chart.setHorizontalGridLinesVisible(gridVisible);
		chart.setVerticalGridLinesVisible(gridVisible);
	}

	/**
	 * Optional settings are applied only when present; otherwise JavaFX defaults remain.
	 */
	private void styleChart(Chart chart) {
		chart.setLegendVisible(legendVisible);
		title.ifPresent(chart::setTitle);
		legendSideOverride.ifPresent(chart::setLegendSide);
		minHeight.ifPresent(chart::setMinHeight);
		minWidth.ifPresent(chart::setMinWidth);
		maxHeight.ifPresent(chart::setMaxHeight);
		maxWidth.ifPresent(chart::setMaxWidth);
	}

	/**
	 * Tick unit is a twentieth of the span, e.g. range 0..1 gives ticks every 0.05.
	 */
	private NumberAxis numberAxisForRange() {
		return valueRange
				.map(range -> new NumberAxis(range.getMinimum(), range.getMaximum(), (range.getMaximum() - range.getMinimum()) / 20.0))
				.orElse(new NumberAxis());
	}

	/**
	 * Returns a NumberAxis only when every mapped key of every series is a Number. With no series
	 * at all, allMatch is true and a NumberAxis results.
	 */
	private Axis chooseAxis() {
		boolean allNumerical = series.stream().allMatch(
				series -> series.getPoints().stream().allMatch(
						entry -> keyMapper.apply(entry.getKey()) instanceof Number));
		return allNumerical
				? new NumberAxis()
				: new CategoryAxis();
	}

	/**
	 * Run a consumer function for each ChartDataFactory we should be modeling, along
	 * with its XYChart.Series equivalent.
	 */
	private void forEachSeries(XYChart chart, BiConsumer<ChartDataFactory, XYChart.Series> f) {
		// Assumes chart.getData() holds one series per entry, in the same order the build methods
		// add them.
		for (int i = 0; i < series.size(); i++) {
			XYChart.Series seriesNode = (XYChart.Series) chart.getData().get(i);
			f.accept(series.get(i), seriesNode);
		}
	}

	/**
	 * Pairs each data item with the point at the same index and skips items that have no node yet.
	 * The index advances even for skipped items, so later pairs stay aligned.
	 */
	private void forEachDataWithPoint(XYChart chart, BiConsumer<XYChart.Data, ColoredEntry> f) {
		forEachSeries(chart, (s, seriesNode) -> {
			int i = 0;
			for (XYChart.Data data : (ObservableList<XYChart.Data>) seriesNode.getData()) {
				ColoredEntry value = s.getPoints().get(i++);
				Node node = data.getNode();
				if (node != null) {
					f.accept(data, value);
				}
			}
		});
	}

	/**
	 * Same pairing as forEachDataWithPoint, without the node check.
	 */
	private void forEachDataWithPointAll(XYChart chart, BiConsumer<XYChart.Data, ColoredEntry> f) {
		forEachSeries(chart, (s, seriesNode) -> {
			int i = 0;
			for (XYChart.Data data : (ObservableList<XYChart.Data>) seriesNode.getData()) {
				f.accept(data, s.getPoints().get(i++));
			}
		});
	}

	//
	// BarChart
	//
	public Region buildBarChart() {
		// horizontal() redirects here, so the vertical settings below never apply to a horizontal
		// chart.
		if (horizontal) {
			return buildHorizontalBarChart();
		}
		BarChart chart = new BarChart(categoryAxis(), numberAxisForRange());
		CssInjector.inject(chart, barStyleSheet(series));
		styleXYAxes(chart);

		// With gaps, categories are 1 pixel apart and bars within a category are separated by 5
		// units scaled through SwtUtils. noGap sets both to zero so the bars touch.
		chart.setCategoryGap(gapVisible ? 1.0 : 0.0);
		chart.setBarGap(gapVisible ? SwtUtils.scaleX(5) : 0.0);

		series.forEach(entry -> {
			XYChart.Series byIndexSeries = new XYChart.Series();
			// Each point becomes its own category named by uniqueLabel, so points with equal
			// labels, even in different series, are not merged.
			entry.getPoints()
					.forEach(value -> byIndexSeries.getData().add(new XYChart.Data(uniqueLabel(value), value.getWeight())));
			entry.getName().ifPresent(byIndexSeries::setName);
			chart.getData().add(byIndexSeries);
		});

		// Runs after the data is added, because bar nodes exist only once their series belongs to
		// the chart.
		forEachDataWithPoint(chart, (data, value) -> {
			Node node = data.getNode();
			if (clickHandler.isPresent()) {
				node.setCursor(Cursor.HAND);
				// The click handler receives the original ColoredEntry, not the displayed label.
				node.addEventHandler(MouseEvent.MOUSE_CLICKED, e->clickHandler.get().accept(value));
			}
			
			// The tooltip label is the category text, including any NUL padding added by
			// uniqueLabel.
			node.setOnMouseEntered(
					e -> showTooltip(node,
							tooltipFormatter.create(value, (String) data.getXValue(),
									tickFormatter.toString(data.getYValue()))));
		});

		return chart;
	}

	private CategoryAxis categoryAxis() {
		return new CategoryAxis();
	}


	/**
	 * Generate a short bar label based on the entry label, made unique by
	 * appending NUL characters, and add it to the map.
	 */
	private String uniqueLabel(ColoredEntry value) {
		// Example: two keys both formatted as Total yield Total and Total followed by one NUL, and
		// a third gets two NULs. labelMap is not cleared between builds, so labels from earlier
		// builds on this builder also count as taken.
		String maxLengthName = TextUtils2.truncate((String) labelFormatter.apply(value.getKey()), 40);
		while (labelMap.containsKey(maxLengthName)) {
			maxLengthName += "\0";
		}
		labelMap.put(maxLengthName, value);
		return maxLengthName;
	}


	//
	// Horizontal BarChart
	//
	public Region buildHorizontalBarChart() {
		// Axes are swapped: the value axis is on X and the categories are on Y.
		BarChart chart = new BarChart(numberAxisForRange(), categoryAxis());
		CssInjector.inject(chart, barStyleSheet(series));
		styleSwappedXYAxes(chart);

		chart.setCategoryGap(gapVisible ? 1.0 : 0.0);
		chart.setBarGap(gapVisible ? SwtUtils.scaleX(5) : 0.0);

		series.forEach(entry -> {
			XYChart.Series<Double, String> byIndexSeries = new XYChart.Series<>();
			// Reverses the series' own list in place, so each build flips its point order again.
			// The points are read after the reversal, so the pairing below still matches the data
			// order.
			entry.reversePoints();

			entry.getPoints()
					.forEach(value -> byIndexSeries.getData().add(new XYChart.Data<>(value.getWeight(), uniqueLabel(value))));
			entry.getName().ifPresent(byIndexSeries::setName);
			chart.getData().add(byIndexSeries);
		});

		// Unlike the vertical chart, no click handler is attached here.
		forEachDataWithPointAll(chart, (data, value) -> {
			Node node = data.getNode();
			node.setOnMouseEntered(
					e -> showTooltip(node,
							tooltipFormatter.create(value, (String) data.getYValue(),
									tickFormatter.toString(data.getXValue()))));
		});

		return chart;
	}


	//
	// Stacked BarChart
	//
	public Region buildStackedBarChart() {
		// Categories are the mapped keys' toString rather than uniqueLabel, so points with equal
		// mapped keys in different series stack in one bar.
		StackedBarChart chart = new StackedBarChart(numberAxisForRange(), categoryAxis());
		chart.setLegendSide(Side.RIGHT);
		CssInjector.inject(chart, barStyleSheet(series));
		styleSwappedXYAxes(chart);

		// Category gap is always zero, regardless of noGap.
		chart.setCategoryGap(0);

		series.forEach(entry -> {
			XYChart.Series<Double, String> byIndexSeries = new XYChart.Series<>();
			entry.getPoints()
					.forEach(value -> byIndexSeries.getData().add(new XYChart.Data<>(value.getWeight(),
							keyMapper.apply(value.getKey()).toString())));
			entry.getName().ifPresent(byIndexSeries::setName);
			chart.getData().add(byIndexSeries);
		});

		// An unnamed series gets a legend name only when it holds exactly one point, e.g. key A
		// with weight 3 gives A, a colon, then the tick-formatted 3. Unnamed series with several
		// points are left unnamed.
		forEachSeries(chart, (entry, seriesNode) -> {
			if (entry.getName().isPresent()) {
				seriesNode.setName(entry.getName().get());
			}
			else {
				if (entry.getPoints().size() == 1) {
					ColoredEntry value = entry.getPoints().get(0);
					seriesNode.setName((String) labelFormatter.apply(value.getKey()) + ": "
							+ tickFormatter.toString(value.getWeight()));
				}
			}
		});

		forEachDataWithPointAll(chart, (data, value) -> {
			Node node = data.getNode();
			// The label comes from labelFormatter, because the category itself holds the mapped
			// key.
			node.setOnMouseEntered(
					e -> showTooltip(node,
							tooltipFormatter.create(value, (String) labelFormatter.apply(value.getKey()),
									tickFormatter.toString(data.getXValue()))));
		});

		return chart;
	}


	/**
	 * Centers the tooltip over the node, 20 scaled units above its top, in screen coordinates. On
	 * Linux the text first passes through TextUtils2.breakLongWords with a limit of 50.
	 */
	private void showTooltip(Node node, String text) {
		if (Platform2.isLinux()) {
			text = TextUtils2.breakLongWords(text, 50);
		}
		Bounds b = node.getLayoutBounds();

		// Display tooltip above entry
		Point2D pos = node.localToScreen(
				new Point2D(b.getMinX() + b.getWidth() / 2, b.getMinY() - SwtUtils.scaleY(20)));
		TooltipManager.getInstance().show(node, text, pos.getX(), pos.getY());
	}

	/**
	 * Build a PieChart from the first point of each series. Tooltips are mapped to
	 * the slices in the order of the series.
	 */
	public Region buildPieChart() {

		// Makes one slice per non-empty series from its first point. The slice name is the mapped
		// key, a colon, and the tick-formatted weight.
		PieChart chart = new PieChart(
				FXCollections.observableArrayList(
						series.stream().filter(s -> !s.getPoints().isEmpty()).map(s -> {
							ColoredEntry entry = s.getPoints().get(0);
							return new PieChart.Data(
									keyMapper.apply(entry.getKey()) + ": " + tickFormatter.toString(entry.getWeight()),
									entry.getWeight());
						}).collect(Collectors.toList())));

		// Slice labels are hidden unless showLabels was called. Values appear in legend names and
		// tooltips as well.
		chart.setLabelsVisible(labelsVisible);

		chart.setLegendSide(Side.RIGHT);
		CssInjector.inject(chart, pieStyleSheet(series));
		styleChart(chart);

		// Angle in degrees already covered by earlier slices. The angles are negated and y is
		// negated again below, so a growing angle turns clockwise on screen.
		double currentAngle = 0.0;
		for (int i = 0; i < series.size(); i++) {
			ColoredEntry value = series.get(i).getPoints().get(0);
			PieChart.Data seriesNode = chart.getData().get(i);
			Node node = seriesNode.getNode();

			// Direction from the pie center to the middle of the slice
			double sliceAngle = sliceAngle(seriesNode);
			// Example: two equal slices. The first has sliceAngle 180, so its direction is -90
			// degrees, giving labelX 0 and labelY -1; its tooltip goes to (0, radius), below the
			// node origin on screen. The second has its middle at -270 degrees, so its tooltip
			// goes to (0, -radius).
			double labelX = Math.cos(Math.toRadians(0.0 - currentAngle - (sliceAngle / 2.0)));
			double labelY = Math.sin(Math.toRadians(0.0 - currentAngle - (sliceAngle / 2.0)));
			String tooltip = tooltipFormatter.create(value, value.getKey().toString(),
					tickFormatter.toString(value.getWeight()));
			currentAngle += sliceAngle(seriesNode);

			// Place the tooltip on the slice's edge, using the current pie radius.
			node.setOnMouseEntered(e -> {
				// Measured on each mouse entry as half the horizontal span of all slice nodes, so
				// the radius follows resizing.
				double minX = Double.MAX_VALUE;
				double maxX = -Double.MAX_VALUE;

				for (PieChart.Data d : chart.getData()) {
					minX = Math.min(minX, d.getNode().getBoundsInParent().getMinX());
					maxX = Math.max(maxX, d.getNode().getBoundsInParent().getMaxX());
				}
				double radius = (maxX - minX) / 2;
				Point2D pos = node.localToScreen(new Point2D(radius * labelX, -radius * labelY));

				TooltipManager.getInstance().show(node, tooltip, pos.getX(), pos.getY());
			});
		}
		return chart;
	}

	/**
	 * Returns the slice's share of the total in degrees, e.g. values 1 and 3 give 90 and 270. The
	 * total is recomputed on every call, and if all values are zero the result is NaN.
	 */
	private static double sliceAngle(PieChart.Data data) {
		double total = 0;
		PieChart chart = data.getChart();
		for (PieChart.Data d : chart.getData()) {
			total += d.getPieValue();
		}
		return (data.getPieValue() / total) * 360;
	}
	
	/**
	 * Series j gets a legend symbol at ALPHA_HIGH and bar fills at ALPHA_LOW, addressed through
	 * the dataI and seriesJ classes JavaFX puts on bar nodes. Example: series 1 with two points
	 * gets .data0.series1 and .data1.series1 filled #f3622d99.
	 */
	private String barStyleSheet(List values) {
		StringBuilder style = new StringBuilder();
		style.append(".chart-plot-background { -fx-background-color: " + backgroundColor + "; }\n");
		style.append(".chart-legend { -fx-background-color: " + legendBackground + ";} \n");
		style.append(".chart-legend-item { -fx-text-fill: " + textColor + ";} \n");
		style.append(".axis{ -fx-tick-label-font-size: 1em; }\n");
		style.append(".axis { -fx-tick-label-fill: " + textColor + "; }");

		int color = 0;
		for (int j = 0; j < values.size(); j++) {
			ChartDataFactory s = (ChartDataFactory) values.get(j);
			List points = s.getPoints();
			String hexColor = PALETTE.get(color++ % PALETTE.size());
			style.append(".bar-legend-symbol.series" + j + ".chart-bar {-fx-background-color: " + hexColor
					+ ALPHA_HIGH + ";} \n");
			for (int i = 0; i < points.size(); i++) {
				style.append(".data" + i + ".series" + j + ".chart-bar {\n" + "   -fx-bar-fill: " + hexColor
						+ ALPHA_LOW + ";\n" + "} \n");

			}
		}
		return style.toString();
	}

	/**
	 * Slice j and its legend symbol are styled through the dataJ classes, and paletteColor picks
	 * the exact shade.
	 */
	private String pieStyleSheet(List values) {
		StringBuilder style = new StringBuilder();
		style.append(".chart-title { -fx-label-padding: 0 0 20 0; }\n");
		style.append(".chart-legend { -fx-background-color: " + legendBackground + ";} \n");
		style.append(".chart-legend-item { -fx-text-fill: " + textColor + ";} \n");

		int color = 0;
		for (int j = 0; j < values.size(); j++) {
			style.append(".data" + j + ".chart-pie { -fx-pie-color: " + paletteColor(color, false) + ";}\n");
			style.append(".data" + j + ".pie-legend-symbol { -fx-background-color: " + paletteColor(color++, true)
					+ ";}\n");
		}
		return style.toString();
	}

	/**
	 * After a full pass through the palette, the shade changes. Cycle 0 uses the color unchanged.
	 * Cycle 1 multiplies the opacity by 5, which deriveColor clamps to fully opaque. Cycle 2
	 * scales the brightness by 0.3. Example: index 9 is cycle 1, entry 1, so it gives #f3622d
	 * fully opaque.
	 */
	private String paletteColor(int index, boolean isLegend) {
		int cycle = index / PALETTE.size();
		int primaryIndex = index % PALETTE.size();
		// Apply the alpha suffix
		String hexColor = PALETTE.get(primaryIndex) + (isLegend ? ALPHA_HIGH : ALPHA_LOW);
		// Vary the color in later cycles
		Color color;
		if (cycle % 3 == 0) {
			color = Color.valueOf(hexColor);
		}
		else if (cycle % 3 == 1) {
			color = Color.valueOf(hexColor).deriveColor(0.0, 1.0, 1.0, 5.0);
		}
		else {
			color = Color.valueOf(hexColor).deriveColor(0.0, 1.0, 0.3, 1.0);
		}
		int r = (int) Math.round(255 * color.getRed());
		int g = (int) Math.round(255 * color.getGreen());
		int b = (int) Math.round(255 * color.getBlue());
		int opacity = (int) Math.round(255 * color.getOpacity());
		// Each channel is rounded to 0..255 and written as lowercase #rrggbbaa.
		return String.format("#%02x%02x%02x%02x", r, g, b, opacity);
	}

}
