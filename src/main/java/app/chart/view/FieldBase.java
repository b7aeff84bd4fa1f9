package app.chart.view;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import t3.utils.gui.popup.ChartBuilder;
import t3.utils.gui.popup.ChartDataFactory;
import t3.utils.gui.popup.ColoredEntry;
import t3.utils.widgets.SwtUtils;

/**
 * The date distribution view: the range of the sampled dates and one bar chart per calendar
 * bucket (day of week, month, hour of day, week of year), each bar the share of the dates.
 * Reads the snapshot in TypeDistributionView.buildPanel's pairing: ordering = sampled dates,
 * rawDistribution = weekdays (0 = Sunday), normalizedDistribution = months (0 = January),
 * bucketCounts = hours, extraStats = weeks of the year (0 = first week).
 */
class FieldBase {

	private static final int CHART_HEIGHT = 160;

	private final DistributionSnapshot snapshot;

	FieldBase(DistributionSnapshot snapshot) {
		this.snapshot = snapshot;
	}

	public Region createView() {
		VBox box = new VBox(SwtUtils.scaleY(10));
		box.setPadding(new Insets(SwtUtils.scaleX(20)));
		describeRange().ifPresent(text -> box.getChildren().add(new Label(text)));

		DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.ENGLISH);
		String[] weekdays = new String[7];
		for (int i = 0; i < 7; i++) {
			// DateFormatSymbols indexes weekdays by Calendar.DAY_OF_WEEK (1 = Sunday)
			weekdays[i] = symbols.getShortWeekdays()[i + 1];
		}
		String[] months = new String[12];
		System.arraycopy(symbols.getShortMonths(), 0, months, 0, 12);
		String[] hours = new String[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = String.format("%02d", i);
		}
		String[] weeks = new String[53];
		for (int i = 0; i < 53; i++) {
			weeks[i] = String.valueOf(i + 1);
		}

		box.getChildren().add(buildChart("Day of week", weekdays, snapshot.rawDistribution));
		box.getChildren().add(buildChart("Month", months, snapshot.normalizedDistribution));
		box.getChildren().add(buildChart("Hour of day", hours, snapshot.bucketCounts));
		box.getChildren().add(buildChart("Week of year", weeks, snapshot.extraStats));
		return box;
	}

	/** "From ... to ..." over the sampled dates, empty when there are none. */
	private Optional<String> describeRange() {
		if (snapshot.ordering == null || snapshot.ordering.isEmpty()) {
			return Optional.empty();
		}
		Date earliest = null;
		Date latest = null;
		for (Object o : snapshot.ordering) {
			Date date = (Date) o;
			if (earliest == null || date.before(earliest)) {
				earliest = date;
			}
			if (latest == null || date.after(latest)) {
				latest = date;
			}
		}
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		return Optional.of("From " + format.format(earliest) + " to " + format.format(latest)
				+ " (" + snapshot.ordering.size() + " sampled dates)");
	}

	/** One bar per bucket, in bucket order; a bucket no date fell into shows as 0. */
	private Region buildChart(String title, String[] labels, Map shares) {
		List<ColoredEntry> entries = new ArrayList<>();
		for (int i = 0; i < labels.length; i++) {
			Object share = shares == null ? null : shares.get(i);
			entries.add(new ColoredEntry(labels[i], share == null ? 0.0 : ((Number) share).doubleValue()));
		}
		return new ChartBuilder(false)
				.addSeries(ChartDataFactory.of(entries))
				.setTitle(title)
				.setTooltipFormatter((k, v) -> k + ": " + v + " of the dates")
				.usePercentFormat()
				.setMinHeight(SwtUtils.scaleY(CHART_HEIGHT))
				.setMaxHeight(SwtUtils.scaleY(CHART_HEIGHT))
				.hideLegend()
				.buildBarChart();
	}
}
