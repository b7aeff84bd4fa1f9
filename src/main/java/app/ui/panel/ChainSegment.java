package app.ui.panel;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.layout.Region;

import app.chart.data.FieldNode;
import app.stats.BinaryStatistic;
import app.stats.BooleanStatistic;
import app.stats.DateDistribution;
import app.stats.Histogram;
import app.stats.TopValues;
import app.stats.Visitor;

/**
 * Listens to the statistics of a field shown in the panel: each time a batch of values has been
 * added, a chart of every statistic of the field is built and handed, with its heading, to the
 * widget consumer on the JavaFX thread.
 */
class ChainSegment implements Consumer<FieldNode>
{
    final SchemaExplorerPanel panel;
    final Consumer widgetConsumer;
    final FieldNode field;

    /**
     * widgetConsumer receives every chart region and is always called on the JavaFX thread.
     */
    ChainSegment(final SchemaExplorerPanel panel, final Consumer widgetConsumer, final FieldNode field)
    {
        this.panel = panel;
        this.widgetConsumer = widgetConsumer;
        this.field = field;
    }

    @Override
    public void accept(final FieldNode updated)
    {
        // Listeners are called on the thread that flushed the batch; the charts are JavaFX nodes.
        Platform.runLater(() -> updated.propagate(new Visitor()
        {
            @Override
            public void visit(final TopValues values)
            {
                add(values.getTitle(), panel.chartBuilder.buildHistogramView(values));
            }

            @Override
            public void visit(final Histogram histogram)
            {
                add(histogram.getTitle(), panel.chartBuilder.buildRangeView(histogram));
            }

            @Override
            public void visit(final BinaryStatistic statistic)
            {
                add(statistic.getTitle(), panel.chartBuilder.buildByteCountView(statistic));
            }

            @Override
            public void visit(final BooleanStatistic statistic)
            {
                // Boolean charts get a fixed heading instead of the statistic's title.
                add("Boolean Values", panel.chartBuilder.buildBooleanView(statistic));
            }

            @Override
            public void visit(final DateDistribution distribution)
            {
                add(distribution.getTitle(), panel.chartBuilder.buildPanel(distribution));
            }
        }));
    }

    private void add(final String title, final Optional chart)
    {
        // An empty Optional adds nothing, so a statistic without a chart is skipped. A chart that
        // is not a Region throws ClassCastException.
        chart.ifPresent(c -> widgetConsumer.accept(SchemaExplorerPanel.buildChartRegion(title, field, (Region) c)));
    }
}
