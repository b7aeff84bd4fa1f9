/*
 * Turns each kind of field statistic into report rows by calling addRow or describeNumericStats on
 * the builder it holds. The same visit therefore drives either the on-screen labels or the
 * clipboard text. Group statistics first add a titled row with an empty value, then rows with a
 * null label. Both builders shown print those null-label rows as indented "    - " entries, and
 * the label builder spans them across both columns. Rows appear in the order the visit methods add
 * them, and generic statistics add none.
 */
package app.ui.panel;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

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
    public void visitStatistic(final Statistic statistic)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(final TopValues distribution)
    {
        // The heading row goes first so that the indented value rows added below sit under it.
        this.builder.addRow(distribution.getTitle(), "", "");
        for (final Object value : distribution.getTopValues())
        {
            // Each top value is read as a map entry of value to count, and the count must be a
            // Number for the share computed below.
            final Map.Entry<?, ?> e = (Map.Entry<?, ?>) value;
            final String description = "Value '" + TextUtils2.truncate(String.valueOf(e.getKey()), 40) + "' occurred with ";
            // Each share is the value's count over the distribution total, e.g. 25 of 200 gives
            // 12.5%. Rows pass a null label so they print as indented sub-rows.
            final double share = ((Number) e.getValue()).doubleValue() / distribution.getCount();
            this.builder.addRow(null, description + TextUtils2.formatPercent(share) + " probability", null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(final Histogram histogram)
    {
        // Numeric output is handed to the builder together with the field node instead of being
        // built here.
        this.builder.describeNumericStats(this.node, histogram);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(final BinaryStatistic statistic)
    {
        final Map<?, ?> counts = statistic.getCounts();
        // The total sums every subtype count, so each share is a part of the whole; for example,
        // counts 3 and 1 give 75% and 25%. An empty map adds only the heading row and performs no
        // division.
        final double total = counts.values()
                                   .stream()
                                   .mapToDouble(v -> ((Number) v).doubleValue())
                                   .sum();
        this.builder.addRow("Binary Sub-Types", "", "");
        counts.forEach((k, v) ->
                       {
                           final long count = ((Number) v).longValue();
                           // Dividing the long count by the double total keeps the share
                           // fractional instead of truncating it to zero.
                           final String line = String.format(" (%1s, total: %2d)", TextUtils2.formatPercent(count / total), count);
                           // The key is narrowed to a byte to look up the subtype's display name
                           // and its description, which becomes the row's tooltip.
                           final byte subtype = ((Number) k).byteValue();
                           this.builder.addRow(null, BinarySubtypes.getSubtypeName(subtype) + line, BinarySubtypes.getSubtypeDescription(subtype));
                       });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(final BooleanStatistic statistic)
    {
        this.builder.addRow("True", String.valueOf(statistic.getTrueCount()), InfoSectionBase.BOOL_TRUE_COUNT_DESCRIPTION);
        this.builder.addRow("False", String.valueOf(statistic.getFalseCount()), InfoSectionBase.BOOL_FALSE_COUNT_DESCRIPTION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(final DateDistribution distribution)
    {
        // Dates are rendered as long date and time in English, regardless of the default locale.
        final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH);
        // An absent earliest or latest date shows "[Not Set]" instead of leaving the row empty.
        this.builder.addRow("Earliest Entry", (String) distribution.getEarliest()
                                                                   .map(d -> format.format((Date) d))
                                                                   .orElse("[Not Set]"),
                            InfoSectionBase.EARLIEST_DATE_DESCRIPTION);
        this.builder.addRow("Latest Entry", (String) distribution.getLatest()
                                                                 .map(d -> format.format((Date) d))
                                                                 .orElse("[Not Set]"),
                            InfoSectionBase.LATEST_DATE_DESCRIPTION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitBlankStringStatistic(final BlankStringStatistic statistic)
    {
        // Casting selects the Histogram overload, so the numeric statistics come first and the
        // whitespace-only count row follows them.
        visit((Histogram) statistic);
        this.builder.addRow("Only white-space", String.valueOf(statistic.getBlankCount()), InfoSectionBase.WHITESPACE_STRING_COUNT_DESCRIPTION);
    }


}
