/*
 * Renders a row's time as a localized short-date, medium-time string for the default locale and
 * its chronology, shifted into the display time zone read from the application settings. The
 * formatter is rebuilt on every getText call, so a change to the default locale or the configured
 * zone shows at the next repaint without recreating this provider.
 */
package app.collection.history.ui;

import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.settings.AppProperties;
import t3.utils.time.TimeUtils;

/**
 * ColumnLabelProvider for the date column. Formats the date for the
 * default locale in the time zone taken from the application settings.
 *
 */
class DateColumnLabelProvider extends ColumnLabelProvider {

    /**
     * The owning tab.
     */
    final CollectionHistoryTab panel;

    DateColumnLabelProvider(CollectionHistoryTab panel) {
        super();
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        ConflictRow row = (ConflictRow) element;
        // withZone supplies the zone used when the formatted value carries none of its own, such
        // as an Instant.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(DateTimeFormatterBuilder.getLocalizedDateTimePattern(
                                                                          FormatStyle.SHORT,
                                                                          FormatStyle.MEDIUM,
                                                                          Chronology.ofLocale(Locale.getDefault()),
                                                                          Locale.getDefault()))
                                                                    .withZone(TimeUtils.zoneId(AppProperties.getInstance().getDateDisplayTz()));
        return dateTimeFormatter.format(row.document.getTime());
    }

}
