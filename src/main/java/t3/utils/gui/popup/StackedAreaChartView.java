/*
 * Draws series as a JavaFX stacked area chart with numeric axes, sharing XYChartStyler's data
 * handling. It gives each point an optional click action and a hover tooltip. It also adds
 * per-series palette colors for symbols, area outlines and fills to the generated stylesheet.
 */
package t3.utils.gui.popup;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedAreaChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.input.MouseEvent;

import t3.utils.widgets.SwtUtils;

public final class StackedAreaChartView extends XYChartStyler {
    public StackedAreaChartView() {
        super(new StackedAreaChart(new NumberAxis(), new NumberAxis()));
    }

    @Override
    protected void styleDataNode(ColoredEntry entry, Data<Object, Number> fata) {
        Node node = fata.getNode();
        // Click support is added only if a point handler exists at the time this point is styled;
        // a handler set later affects only data added afterwards.
        if (pointClickHandler.isPresent()) {
            node.setCursor(Cursor.HAND);
            node.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
                pointClickHandler.get().accept(entry);
            });
        }

        node.setOnMouseEntered(event -> {
            // draw tooltip
            Bounds b2 = node.getLayoutBounds();
            // The anchor point sits 20 scaled pixels above the node's top, centered horizontally,
            // in screen coordinates.
            Point2D dot = node.localToScreen(new Point2D(b2.getMinX() + b2.getWidth() / 2, b2.getMinY() - SwtUtils.scaleY(20)));
            // Tooltip text joins the entry, its key passed through labelFormatter, and its y value
            // in tick format, as produced by labelProvider.
            TooltipManager.getInstance().show(node, labelProvider.create(entry, (String) labelFormatter.apply(entry.getKey()), tickFormatter.toString(fata.getYValue())), dot.getX(), dot.getY());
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
        // The base class rules are written first, so these series rules follow them in the same
        // sheet.
        super.appendStyles(styleBuilder, data);

        int cidx = 0;
        for (int i = 0; i < data.size(); i++) {
            // Colors cycle through the palette by series index, so series i and i plus the palette
            // size share a color.
            String colorStr = ChartBuilder.PALETTE.get((cidx++) % ChartBuilder.PALETTE.size());
            // Each of the three rules appends a two-digit alpha to the palette color; the fill
            // uses the more transparent pair, the symbol and outline the more opaque one.
            styleBuilder.append(".default-color" + i + ".chart-area-symbol { -fx-background-color: " + colorStr + "CC; }");
            styleBuilder.append(".default-color" + i + ".chart-series-area-line { -fx-stroke: " + colorStr + "CC, white; }");
            styleBuilder.append(".default-color" + i + ".chart-series-area-fill  { -fx-fill : " + colorStr + "99, white; }");
        }
    }

    @Override
    protected Axis<? extends Number> getYAxis2() {
        return (Axis<? extends Number>) getNumberYAxis();
    }
}
