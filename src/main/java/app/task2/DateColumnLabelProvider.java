/*
 * Renders a task's last-modified instant as table-cell text, using the default locale's short date
 * and medium time pattern in the zone configured for date display.
 */
package app.task2;

import java.time.Instant;
import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.settings.AppProperties;
import t3.utils.time.TimeUtils;

class DateColumnLabelProvider extends ColumnLabelProvider {

  /**
   * The formatter is built once per provider, so a later change to the default locale or display
   * zone setting does not reach an existing instance.
   */
  private final DateTimeFormatter dateFormatter = DateTimeFormatter
      .ofPattern(
          DateTimeFormatterBuilder
              .getLocalizedDateTimePattern(FormatStyle.SHORT, FormatStyle.MEDIUM,
                  Chronology.ofLocale(Locale.getDefault()), Locale.getDefault()))
      .withZone(TimeUtils.zoneId(AppProperties.getInstance().getDateDisplayTz()));

  public DateColumnLabelProvider() {}

  @Override
  public String getText(Object element) {
    var task = (Task) element;

    if (task.isContainer()) {
      return "";
    }

    Instant lastRun = task.getLastModified();
    if (lastRun == null) {
      return "Unknown";
    }

    return dateFormatter.format(lastRun);
  }
}
