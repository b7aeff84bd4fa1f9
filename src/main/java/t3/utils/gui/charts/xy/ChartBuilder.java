package t3.utils.gui.charts.xy;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.geometry.Insets;
import javafx.geometry.Side;
import javafx.scene.input.MouseEvent;

import t3.utils.gui.popup.LabelFactory;
import t3.utils.gui.popup.LineChartView;
import t3.utils.gui.popup.ValueAxis;

/**
 * Collects the options of a line chart over time (x = seconds, y = sampled value) and builds it as
 * a {@link LineChartView}; the chart's data is set later through {@link ValueAxis#setData}.
 */
public class ChartBuilder {

	private boolean animated;
	private LabelFactory tooltipFormatter;
	private Function<Double, String> axisFormatter;
	private String title;
	/**
	 * Empty means build leaves the chart's own padding; padding(null) resets it to empty.
	 */
	private Optional<Insets> padding = Optional.empty();
	private boolean legendVisible;
	private boolean paused;
	private Optional<Side> legendSide = Optional.empty();
	/**
	 * The value axis follows the data unless this is turned off; the boolean options above default
	 * to false.
	 */
	private boolean autoRanging = true;

	public ChartBuilder animated(boolean animated) {
		this.animated = animated;
		return this;
	}

	/**
	 * Text of the tooltip shown when the pointer is over a point.
	 */
	public ChartBuilder tooltipFormatter(LabelFactory tooltipFormatter) {
		this.tooltipFormatter = tooltipFormatter;
		return this;
	}

	/**
	 * Format of the value axis' tick labels (and of the values in the default tooltips).
	 */
	public ChartBuilder axisFormatter(Function<Double, String> axisFormatter) {
		this.axisFormatter = axisFormatter;
		return this;
	}

	public ChartBuilder title(String title) {
		this.title = title;
		return this;
	}

	public ChartBuilder padding(Insets padding) {
		// Null clears an earlier padding, so build falls back to the chart's own.
		this.padding = Optional.ofNullable(padding);
		return this;
	}

	public ChartBuilder legendVisible(boolean legendVisible) {
		this.legendVisible = legendVisible;
		return this;
	}

	public ChartBuilder paused(boolean paused) {
		this.paused = paused;
		return this;
	}

	public ChartBuilder legendSide(Side legendSide) {
		this.legendSide = Optional.ofNullable(legendSide);
		return this;
	}

	/**
	 * Whether the value axis follows the data's range.
	 */
	public ChartBuilder autoRanging(boolean autoRanging) {
		this.autoRanging = autoRanging;
		return this;
	}

	/**
	 * @param menuClickHandler runs when the chart's menu button (beside the title) is clicked
	 */
	public ValueAxis build(Consumer<MouseEvent> menuClickHandler) {
		LineChartView chart = new LineChartView();
		chart.setAnimated(animated);
		chart.setYAutoRanging(autoRanging);
		chart.setLabelProvider(tooltipFormatter);
		chart.setTickFormatter(axisFormatter);
		chart.setTitle(title);
		// Padding and legend side are set only when given, so a builder that never sets them keeps
		// the chart's defaults.
		padding.ifPresent(chart::setPadding);
		chart.setLegendVisible(legendVisible);
		legendSide.ifPresent(chart::setLegendSide);
		chart.onChartClick(menuClickHandler);
		// setPaused restyles the chart, which applies the padding too.
		chart.setPaused(paused);
		return chart;
	}
}
