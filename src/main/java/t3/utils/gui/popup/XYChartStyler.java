/*
 * Adds numeric-Y XY chart behavior to ValueAxis: keeping the series count equal to the data list,
 * filling each series from its ChartDataFactory points, and setting axis ranges. updateData
 * restyles when the series count changes, since color rules are tied to series index. It then
 * copies points with keys passed through xValueFormatter and sets the X range and tick step from
 * numeric keys. Finally it picks the Y ranging mode and hands each point and its node to the
 * subclass's styleDataNode. Subclasses supply the chart type, the point node behavior and the
 * concrete NumberAxis getter.
 */
package t3.utils.gui.popup;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import javafx.collections.ObservableList;
import javafx.scene.chart.Axis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;

public abstract class XYChartStyler extends ValueAxis {
    protected abstract void styleDataNode(ColoredEntry entry, Data<Object, Number> data);

    private boolean yAutoRanging = true;

    /**
     * The superclass constructor already calls the axis getters and appendStyles before the check
     * below runs.
     */
    protected XYChartStyler(XYChart<Object, Number> chart) {
        super(chart);
        // Rejects charts whose Y axis is not a NumberAxis; the Y ranging and tick formatting here
        // rely on that type.
        if (!(chart.getYAxis() instanceof NumberAxis)) {
            throw new IllegalArgumentException("Y axis shall be of type NumberAxis.");
        }
    }

    protected XYChart<Object, Number> getXYChart() {
        return (XYChart<Object, Number>) chart;
    }

    protected abstract NumberAxis getNumberYAxis();

    public final XYChartStyler setYRange(double min, double max) {
        getNumberYAxis().setLowerBound(min);
        getNumberYAxis().setUpperBound(max);
        return this;
    }

    /**
     * Pairs data entry idx with chart series idx. The chart must have at least as many series as
     * data entries, which updateData ensures first.
     */
    protected final void forEachSeries(List<ChartDataFactory> data, BiConsumer<ChartDataFactory, Series<Object, Number>> consumer) {
        if (chart instanceof XYChart) {
            for (int idx = 0; idx < data.size(); idx++) {
                Series<Object, Number> series = ((XYChart<Object, Number>) chart).getData().get(idx);
                consumer.accept(data.get(idx), series);
            }
        }
    }

    @Override
    protected final void updateData(List d) {
        List<ChartDataFactory> data = (List<ChartDataFactory>) d;
        ObservableList<Series<Object, Number>> series = getXYChart().getData();
        boolean changed = false;
        // Removes the entry just past the data count until the sizes match. For example, 5 series
        // and 3 data items remove index 3 twice.
        while (series.size() > data.size()) {
            series.remove(data.size());
            changed = true;
        }
        while (series.size() < data.size()) {
            series.add(new Series<>());
            changed = true;
        }
        // Only a change in series count triggers a restyle, because the per-series color rules
        // depend on the index range.
        if (changed) {
            refreshStyle();
        }
        // Bounds start at the opposite extremes so the first value replaces them.
        double xMax = -Double.MAX_VALUE;
        double xMin = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double mean = 0;
        int cnt = 0;

        for (int i = 0; i < data.size(); i++) {
            Series<Object, Number> s = series.get(i);
            ChartDataFactory v = data.get(i);
            // The previous key resets for each series, so gaps are measured only between
            // neighbours in the same series, while the sum and count span all series.
            Optional<Double> prev = Optional.empty();
            for (int j = 0; j < v.getPoints().size(); j++) {
                ColoredEntry point = v.getPoints().get(j);
                if (point.getKey() instanceof Number) {
                    final double key = ((Number) point.getKey()).doubleValue();
                    xMax = Math.max(xMax, key);
                    xMin = Math.min(xMin, key);
                    if (prev.isPresent()) {
                        mean += Math.abs(key - prev.get());
                        cnt++;
                    }
                    prev = Optional.of(key);
                }
                // Y extremes include points of every key type, not only numeric keys.
                maxY = Math.max(maxY, point.getWeight().doubleValue());
                minY = Math.min(minY, point.getWeight().doubleValue());
            }

            // Old points are cleared and rebuilt from the factory, so each update fully replaces a
            // series' data.
            s.getData().clear();

            v.getPoints().forEach(p -> {
                s.getData().add(new Data(xValueFormatter.apply(p.getKey()), p.getWeight()));
            });

            if (v.getName().isPresent()) {
                s.setName(v.getName().get());
            }
        }


        if ((Object) getXAxis2() instanceof NumberAxis) {
            NumberAxis xAxis = (NumberAxis) (Object) getXAxis2();
            xAxis.setAutoRanging(false);
            xAxis.setUpperBound(xMax);
            xAxis.setLowerBound(xMin);
            // The tick step is the larger of one two-hundredth of the range and the mean key gap.
            // For keys 0, 10 and 20, the range gives 0.1 and the mean gap 20/2 = 10, so the step
            // is 10.
            xAxis.setTickUnit(Math.max((xMax - xMin) / 200, mean / Math.max(1, cnt)));
        }

        // All-zero weights get a fixed 0 to 1 range. Otherwise auto ranging (unless turned off by
        // setYAutoRanging) replaces any bounds set by setYRange.
        if (minY == maxY && minY == 0) {
            getNumberYAxis().setAutoRanging(false);
            getNumberYAxis().setUpperBound(1);
            getNumberYAxis().setLowerBound(0);
        } else {
            getNumberYAxis().setAutoRanging(yAutoRanging);
        }

        // Styling runs after the series are filled, since it reads each Data's node.
        forEachSeries(data, (s, ser) -> {
            // A one-element array serves as the point counter, because the lambda can only capture
            // an effectively final local.
            final int[] idx = new int[]{0};
            ser.getData().forEach(d2 -> {
                styleDataNode(s.getPoints().get(idx[0]++), d2);
            });
        });
    }

    public XYChartStyler setYAutoRanging(boolean autoRanging) {
        // The setting is stored so later updateData calls keep it, apart from the all-zero case.
        this.yAutoRanging = autoRanging;
        getNumberYAxis().setAutoRanging(autoRanging);
        return this;
    }

    public XYChartStyler setForceZeroInRange2(boolean forceZero) {
        getNumberYAxis().setForceZeroInRange(forceZero);
        return this;
    }

    @Override
    protected void appendStyles(StringBuilder styleBuilder, List data) {
        super.appendStyles(styleBuilder, data);
        // Adds a tick label font size after the shared rules from ValueAxis.
        styleBuilder.append(".axis { -fx-tick-label-font-size: 1em; }\n");
    }

    @Override
    protected Axis<? extends Number> getYAxis2() {
        return getNumberYAxis();
    }

    @Override
    protected Chart getChart() {
        return getXYChart();
    }
}
