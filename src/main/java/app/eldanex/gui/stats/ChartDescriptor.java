/*
 * Holds one chart: its series, a rolling window of at most MAX_SAMPLES raw sample documents, and
 * the plotted points of each series. addSample appends a document, reads each series' value by
 * dotted path, turns delta series into the difference from the previous sample, and pads a series'
 * points on first use so each series holds MAX_SAMPLES points. X positions are whole seconds since
 * this descriptor was created, with padding points back-dated by the sample interval.
 */
package app.eldanex.gui.stats;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.TextUtils2;
import t3.utils.gui.popup.ColoredEntry;

class ChartDescriptor {
  public static final int MAX_SAMPLES = 150;

  final int id;
  final String title;
  final String description;
  final List<ChartOption> series;
  final List<Document> documents;
  /**
   * Monotonic base for every x position; startTime is the wall-clock moment of the same start.
   */
  final long startNanos = System.nanoTime();
  final Instant startTime = Instant.now();
  /**
   * Whole seconds; setSampleInterval truncates, so 500 milliseconds becomes 0 and all padding
   * points then share one x.
   */
  long sampleIntervalSeconds = 1;

  final Function<Number, String> valueFormatter;
  final Function<Number, String> labelFormatter;

  ChartDescriptor(
      final int id,
      final String title,
      final String description,
      final List<ChartOption> series) {

    this(
        id,
        title,
        description,
        series,
        n -> TextUtils2.formatNumber(n.doubleValue()),
        n -> TextUtils2.formatGrouped(n)
    );
  }

  ChartDescriptor(
      final int id,
      final String title,
      final String description,
      final List<ChartOption> series,
      final Function<Number, String> valueFormatter,
      final Function<Number, String> labelFormatter) {

    this.id = id;
    this.title = title;
    this.description = description;
    this.series = series;
    this.documents = new ArrayList<>(MAX_SAMPLES);
    this.valueFormatter = valueFormatter;
    this.labelFormatter = labelFormatter;
  }

  void addSample(final Document data) {
    this.documents.add(data);
    // Drops the oldest document once the window exceeds MAX_SAMPLES.
    if (this.documents.size() > MAX_SAMPLES) {
      this.documents.remove(0);
    }

    final Long now = System.nanoTime();

    this.series.forEach(
        (final ChartOption mapEntry) -> {
          // This is the document just added, so every series reads the same latest sample.
          final Document lastDocument =
              this.documents.get(this.documents.size() - 1);

          Number value = this.extractValue(mapEntry.key, lastDocument);

          if (value == null) {
            Logger.debug("Null value for '" + mapEntry.key + ".");
          }

          if (mapEntry.isDelta && value != null) { // delta series plot the change since the previous sample

            // The very first sample has no predecessor, so a delta series plots 0 for it.
            if (this.documents.size() < 2) {
              value = null;

            } else {
              final Document previousDocument =
                  this.documents.get(this.documents.size() - 2);

              final Number previousValue = this.extractValue(mapEntry.key, previousDocument);

              if (previousValue == null) {
                value = null;

              } else {
                value = value.doubleValue() - previousValue.doubleValue();
              }
            }
          }

          // Points are stored on the series itself and shared with whatever draws it.
          final List<ColoredEntry> values = mapEntry.points;

          // Filling up the array of values to draw first time around

          while (values.size() < MAX_SAMPLES) {
            final long x =
                TimeUnit.SECONDS.convert(
                    (now - this.startNanos),
                    TimeUnit.NANOSECONDS) - (MAX_SAMPLES - values.size()) * this.sampleIntervalSeconds;

            values.add(
                new ColoredEntry(
                    x,
                    (value == null) ? 0.0 : value.doubleValue()
                ).setTag(mapEntry));
          }

          // The real point goes at the current second, after any padding.
          values.add(
              new ColoredEntry(
                  TimeUnit.SECONDS.convert((now - this.startNanos), TimeUnit.NANOSECONDS),
                  value == null ? 0.0 : value.doubleValue()).setTag(mapEntry));

          // Keeps exactly the newest MAX_SAMPLES points; after padding, the appended point pushes
          // out the oldest padding point.
          while (values.size() > MAX_SAMPLES) {
            values.remove(0);
          }
        }
    );
  }

  /**
   * Walks every key part but the last as a nested Document and reads the last as a Number, so
   * "a.b.c" reads c inside b inside a. A missing level, a wrong type or any exception gives null.
   * A key of only dots, such as ".", splits into an empty array and also gives null.
   */
  private Number extractValue(final String key, final Document doc) {
    if (key == null) {
      return null;
    }

    final String[] subKeys = key.split("\\.");
    if (subKeys.length <= 0) {
      return null;
    }

    try {
      Document temp = doc;
      for (int i = 0; i < subKeys.length - 1; i++) {
        if (temp == null) {
          return null;
        }
        temp = temp.get(subKeys[i], Document.class);
      }
      if (temp == null) {
        return null;
      } else {
        return temp.get(subKeys[subKeys.length - 1], Number.class);
      }

    } catch (final Exception e) {
      Logger.debug(e, "Failed to extract value.");
      return null;
    }
  }

  public void setSampleInterval(final long value, final TimeUnit unit) {
    // Stored in seconds, since the padding arithmetic in addSample works in seconds.
    this.sampleIntervalSeconds = TimeUnit.SECONDS.convert(value, unit);
  }

  public void clear() {
    // Clears the plotted points only; the sample documents stay, so the next addSample pads again
    // and delta series still see the previous document.
    this.series.forEach((ChartOption value) -> value.points.clear());
  }
}
