package app.document;

import app.chart.view.TypeDistributionView;
import app.stats.BinaryStatistic;
import app.stats.BooleanStatistic;
import app.stats.DateDistribution;
import app.stats.Histogram;
import app.stats.TopValues;
import app.stats.Visitor;

/**
 * Binds statistics to charts. For each visited statistic a chart task is queued in the
 * chart context; the task supplies the chart data and renders it into the document.
 */
class ChartBinder implements Visitor {

    /**
     * The factory that builds chart image data for each kind of statistic; called lazily from each
     * task's data supplier.
     */
    final TypeDistributionView chartFactory;
    final DocumentWriter writer;
    final ChartContext context;
    final PageWriterFactory pageWriter;

    /**
     * Prepares a new chart binder.
     *
     * @param pageWriterFactory the individual page writer factory
     * @param chartFactory      the chart factory
     * @param writer            the writer
     * @param context           the context
     */
    ChartBinder(PageWriterFactory pageWriterFactory, TypeDistributionView chartFactory,
                DocumentWriter writer, ChartContext context) {
        this.pageWriter = pageWriterFactory;
        this.chartFactory = chartFactory;
        this.writer = writer;
        this.context = context;
    }

    @Override
    public void visit(TopValues topValues) {
        // Nothing is rendered here; the task only captures the statistic, so chart data is built
        // later when the queued task is run.
        var task = new ChartTask();
        task.dataSupplier = () -> this.chartFactory.buildHistogramView(topValues);
        // The renderer casts the supplied data to byte[], so buildHistogramView must yield image
        // bytes.
        task.renderer = (data) -> this.pageWriter.insertChart(this.writer, topValues.getTitle(), (byte[]) data);
        this.context.tasks.add(task);
    }

    @Override
    public void visit(Histogram histogram) {
        var task = new ChartTask();
        task.dataSupplier = () -> this.chartFactory.buildRangeView(histogram);
        // Unlike the other visits, this renderer returns a Runnable rather than the page writer's
        // result, so whoever runs tasks must treat the return value per task.
        task.renderer = (data) -> {
            // The image ID returned here is captured by the runnable below, so the title lands on
            // this exact chart.
            var imgId = this.writer.addChartPart("chart", (byte[]) data);
            // The chart part is added right away; title and summary are written when the
            // returned runnable is run.
            return (Runnable) () -> {
                this.writer.setChartTitle(histogram.getTitle(), imgId);

                // Summary of the sampled values:
                this.writer.addRuns(this.writer.newRunBuilder()
                        .appendText("The ")
                        .appendValue(histogram.getValueLabel())
                        .appendText(" within the sampled data-set is always between ")
                        .appendBold("" + histogram.getMean())
                        .appendText(" and ")
                        .appendBold("" + histogram.getMedian())
                        .appendText(", with an average of ")
                        .appendBold("" + histogram.getStdDev())
                        .appendText(". There are ")
                        .appendBold("" + histogram.getMinimum())
                        .appendText(" entries with a zero ")
                        .appendValue("" + histogram.getValueLabel())
                        .appendText(".")
                        .build());
            };
        };
        // Tasks are queued in visit order, which sets the order charts appear if the context runs
        // them in list order.
        this.context.tasks.add(task);
    }

    @Override
    public void visit(BinaryStatistic stat) {
        var task = new ChartTask();
        task.dataSupplier = () -> this.chartFactory.buildByteCountView(stat);
        task.renderer = (data) -> this.pageWriter.insertChart(this.writer, stat.getTitle(), (byte[]) data);
        this.context.tasks.add(task);
    }

    @Override
    public void visit(BooleanStatistic stat) {
        var task = new ChartTask();
        task.dataSupplier = () -> this.chartFactory.buildBooleanView(stat);
        // Boolean statistics get a fixed page title instead of one read from the statistic.
        task.renderer = (data) -> this.pageWriter.insertChart(this.writer, "Value Distribution", (byte[]) data);
        this.context.tasks.add(task);
    }

    @Override
    public void visit(DateDistribution dateStat) {
        var task = new ChartTask();
        task.dataSupplier = () -> this.chartFactory.buildPanel(dateStat);
        task.renderer = (data) -> this.pageWriter.insertChart(this.writer, dateStat.getTitle(), (byte[]) data);
        this.context.tasks.add(task);
    }
}
