/*
 * Draws series as a JavaFX line chart with numeric X and Y axes, using the shared XYChartStyler
 * data path. For each plotted point it adds an optional click handler and a hover tooltip. For
 * each series it adds palette colors to the stylesheet built by ValueAxis.refreshStyle.
 */
package t3.utils.gui.popup;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.input.MouseEvent;

import t3.utils.widgets.SwtUtils;

public final class LineChartView extends XYChartStyler {
    public LineChartView() {
        super(new LineChart(new NumberAxis(), new NumberAxis()));
    }

    @Override
    protected void styleDataNode(ColoredEntry entry, Data<Object, Number> data) {
        Node node = data.getNode();
        // The click handler is checked when the point is styled, so onPointClick must be set
        // before the data arrives to affect these nodes.
        if (pointClickHandler.isPresent()) {
            node.setCursor(Cursor.HAND);
            node.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
                pointClickHandler.get().accept(entry);
            });
        }

        node.setOnMouseEntered(event -> {
            // draw tooltip
            Bounds b2 = node.getLayoutBounds();
            // The tooltip anchor is the horizontal center of the point node, 20 scaled pixels
            // above its top edge, converted to screen coordinates.
            Point2D dot = node.localToScreen(new Point2D(b2.getMinX() + b2.getWidth() / 2, b2.getMinY() - SwtUtils.scaleY(20)));
            // The x text comes from labelFormatter applied to the raw entry key, and the y text
            // from the tick formatter, so the tooltip matches the axis tick style.
            TooltipManager.getInstance().show(node, labelProvider.create(entry, (String) labelFormatter.apply(entry.getKey()), tickFormatter.toString(data.getYValue())), dot.getX(), dot.getY());
        });
    }

    @Override
    protected NumberAxis getNumberYAxis() {
        return (NumberAxis) getXYChart().getYAxis();
    }

    @Override
    protected Axis<Object> getXAxis2() {
        return getXYChart().getXAxis();
    }

    @Override
    protected void appendStyles(StringBuilder styleBuilder, List data) {
        // The base rules (background, legend, axis, title padding) come first; the per-series
        // rules below are added after them.
        super.appendStyles(styleBuilder, data);
        int cidx = 0;
        for (int i = 0; i < data.size(); i++) {
            // The palette wraps around: with a 3-color palette, series 3 uses color 0 again.
            String colorStr = ChartBuilder.PALETTE.get((cidx++) % ChartBuilder.PALETTE.size());

            // The hex pair appended to the palette string sets the line's alpha. The symbol below
            // uses a more opaque pair and a white inner fill.
            styleBuilder.append(".default-color" + i + ".chart-series-line { -fx-stroke: " + colorStr + "99; }");
            styleBuilder.append(".default-color" + i + ".chart-line-symbol { -fx-background-color: " + colorStr + "CC, white; }");
        }
    }


    @Override
    protected Axis<? extends Number> getYAxis2() {
        return getNumberYAxis();
    }
}
