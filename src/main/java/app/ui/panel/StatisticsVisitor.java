package app.ui.panel;

import java.text.DateFormat;
import java.util.Locale;

import app.chart.data.FieldNode;
import app.stats.BinaryStatistic;
import app.stats.BlankStringStatistic;
import app.stats.BooleanStatistic;
import app.stats.DateDistribution;
import app.stats.Histogram;
import app.stats.Statistic;
import app.stats.TopValues;
import app.stats.Visitor;
import app.utils.TextUtils2;
import app.utils.document.BinarySubtypes;

/**
 * A {@link Visitor} that applies statistics to the preview panel.
 */
class StatisticsVisitor implements Visitor
{

    /**
     * Stores the details on the current details pane.
     */
    final InfoSectionBase               builder;
    /**
     * Represents the current details to display.
     */
    final FieldNode               node;


    /**
     * Creates a new visitor.
     *
     * @param builder - the {@link InfoSectionBase} responsible for the statistics details.
     * @param node    - the {@link FieldNode} whose statistics are to be preview.
     */
    StatisticsVisitor(final InfoSectionBase builder, final FieldNode node)
    {
        this.builder = builder;
        this.node = node;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitEmpty(final Statistic statistic)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitDistribution(final TopValues distribution)
    {
        // The title row comes first so the indented value rows below are read as belonging to it.
        this.builder.addRow(distribution.getTitle(), "", "");
        distribution.getTopValues()
                    .forEach(e ->
                             {
                                 // Keys longer than 40 characters are cut so one value cannot
                                 // widen the statistics rows.
                                 final String description = "Value '" + TextUtils2.truncate(e.getKey(), 40) + "' occurred with ";
                                 // Each share is the value's count over the distribution total,
                                 // e.g. 25 of 200 gives 12.5%; a zero total would divide by zero.
                                 // Rows pass a null label so they print as indented sub-rows.
                                 this.builder.addRow(null, description + TextUtils2.formatPercent(e.getValue() / distribution.getCount()) + " probability", null);
                             });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitField(final Histogram histogram)
    {
        this.builder.addHistogram(this.node, histogram);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitBinary(final BinaryStatistic statistic)
    {
        // The total is summed as a double so that v / total is a fractional share rather than
        // integer division.
        final double total = statistic.getCounts()
                                      .values()
                                      .stream()
                                      .mapToDouble(l -> l)
                                      .sum();
        this.builder.addRow("Binary Sub-Types", "", "");
        statistic.getCounts().forEach((k, v) ->
                                      {
                                          // Example: counts 3 and 1 give a total of 4, so the
                                          // first line shows 75% with total 3.
                                          final String line = String.format(" (%1s, total: %2d)", TextUtils2.formatPercent(v / total), v);
                                          // Subtype keys are narrowed to a byte before lookup, so
                                          // only the low eight bits pick the name and description.
                                          this.builder.addRow(null, BinarySubtypes.getSubtypeName(k.byteValue()) + line, BinarySubtypes.getSubtypeDescription(k.byteValue()));
                                      });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitBoolean(final BooleanStatistic statistic)
    {
        this.builder.addRow("True", String.valueOf(statistic.getTrueCount()), InfoSectionBase.TRUE_TOOLTIP);
        this.builder.addRow("False", String.valueOf(statistic.getFalseCount()), InfoSectionBase.FALSE_TOOLTIP);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitDates(final DateDistribution distribution)
    {
        final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH);
        // A distribution with no dates shows "[Not Set]" instead of an empty cell.
        this.builder.addRow("Earliest Entry", distribution.getEarliest()
                                                          .map(format::format)
                                                          .orElse("[Not Set]"),
                            "The earliest date value stored.");
        this.builder.addRow("Latest Entry", distribution.getLatest()
                                                        .map(format::format)
                                                        .orElse("[Not Set]"),
                            "The latest date value stored.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitText(final BlankStringStatistic statistic)
    {
        // The histogram is added before the blank-count row so the text view shows the chart
        // first.
        visitField(statistic);
        this.builder.addRow("Only white-space", String.valueOf(statistic.getBlankCount()), InfoSectionBase.WHITESPACE_TOOLTIP);
    }


}
