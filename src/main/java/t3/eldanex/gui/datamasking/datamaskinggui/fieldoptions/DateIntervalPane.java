/*
 * Edits a RANDOM_DATE masking setting, an interval running from a start date and time to an end
 * date and time. Four SWT pickers sit in two rows, dates first and times second. The constructor
 * seeds the pickers from MaskingDefaults. loadFrom and saveTo move values between the pickers and
 * the field's RandomDateInfo through a Calendar, after the base class has handled the warning
 * checkbox. registerListeners wires each picker to a listener that reports changes to the
 * controller.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.task2.DataMaskingUtils;
import app.utils.AppInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RandomDateInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class DateIntervalPane extends AbstractMaskingPane {

    private DateTime startDatePicker;
    private DateTime startTimePicker;
    private DateTime endDatePicker;
    private DateTime endTimePicker;

    public DateIntervalPane(Composite host, ChangeDispatcher controller) {
        // true adds the warning checkbox row before these picker rows.
        super(host, controller, true);
        optionKey = MaskingMethod.RANDOM_DATE;
        // Each row is a three-column grid holding the start picker, a " - " label and the end
        // picker.
        DataMaskingUtils.createTechniqueSelector(this, "New date interval:", (parent) -> {
            Composite timePickers = new Composite(parent, SWT.NONE);
            timePickers.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).equalWidthColumns(false).build());
            timePickers.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
            startDatePicker = new DateTime(timePickers, SWT.DROP_DOWN | SWT.MEDIUM | SWT.LEFT | SWT.FLAT);
            startDatePicker.setLayoutData(LayoutDataBuilder.create().grab(false, false).alignment(SWT.FILL, SWT.CENTER).build());
            Label preposition = new Label(timePickers, SWT.NONE);
            preposition.setText(" - ");
            endDatePicker = new DateTime(timePickers, SWT.DROP_DOWN | SWT.LEFT | SWT.FLAT);
            endDatePicker.setLayoutData(LayoutDataBuilder.create().grab(false, false).alignment(SWT.FILL, SWT.CENTER).build());
            return timePickers;
        });

        DataMaskingUtils.createTechniqueSelector(this, "New time interval:", (parent) -> {
            Composite header = new Composite(parent, SWT.NONE);
            header.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).equalWidthColumns(false).build());
            header.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

            startTimePicker = new DateTime(header, SWT.TIME);
            startTimePicker.setLayoutData(LayoutDataBuilder.create().grab(false, false).alignment(SWT.FILL, SWT.CENTER).build());
            Label preposition = new Label(header, SWT.NONE);
            preposition.setText(" - ");
            endTimePicker = new DateTime(header, SWT.TIME);
            endTimePicker.setLayoutData(LayoutDataBuilder.create().grab(false, false).alignment(SWT.FILL, SWT.CENTER).build());
            return header;
        });

        // The defaults are read in the JVM's default time zone, as saveTo builds the dates in it.
        Calendar cal = Calendar.getInstance();
        cal.setTime(MaskingDefaults.startDate);
        // Calendar.MONTH and SWT DateTime months both count from 0, so months pass through
        // unchanged: March is 2 in both.
        startDatePicker.setDate(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        // Calendar.HOUR_OF_DAY gives the full 0 to 23 hour, as used by loadFrom.
        startTimePicker.setTime(cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));

        // The same Calendar is reused; setTime replaces all its fields with those of the end
        // default.
        cal.setTime(MaskingDefaults.endDate);
        endDatePicker.setDate(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        endTimePicker.setTime(cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
    }

    @Override
    protected void saveTo(MaskedField fieldInfo) {
        super.saveTo(fieldInfo);
        // Precondition: the configuration must map RANDOM_DATE to a RandomDateInfo, otherwise the
        // cast or the setter calls fail.
        RandomDateInfo maskingInfo = (RandomDateInfo) fieldInfo.getConfiguration().get(MaskingMethod.RANDOM_DATE);

        // the start date is built in the default time zone and round-tripped through Date.toString()
        Calendar cal = Calendar.getInstance();
        // The pattern is parsed with a US locale and a GMT+0 zone, so day and month names are read
        // in English.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        // cal.set takes year, 0-based month, day, hour of day, minute and second, matching the
        // picker getters, where getHours runs from 0 to 23.
        cal.set(startDatePicker.getYear(),
                startDatePicker.getMonth(),
                startDatePicker.getDay(),
                startTimePicker.getHours(),
                startTimePicker.getMinutes(),
                startTimePicker.getSeconds());
        // cal.set changes only the year-to-second fields; the millisecond field keeps its value
        // from Calendar.getInstance.
        Date date = cal.getTime();

        Instant instant = date.toInstant();
        ZonedDateTime zdt = instant.atZone(ZoneOffset.UTC);
        try {
            // If parsing fails, the error is logged and the stored start date keeps its previous
            // value.
            maskingInfo.setRandomInfDate(sdf.parse(date.toString()));
        } catch (ParseException e) {
            Logger.error(e);
        }

        // The end date goes through no string round trip and is stored as the calendar time.
        cal.set(endDatePicker.getYear(),
                endDatePicker.getMonth(),
                endDatePicker.getDay(),
                endTimePicker.getHours(),
                endTimePicker.getMinutes(),
                endTimePicker.getSeconds());
        maskingInfo.setRandomSupDate(cal.getTime());
    }

    @Override
    protected void loadFrom(MaskedField fieldInfo) {
        super.loadFrom(fieldInfo);
        // optionKey is RANDOM_DATE, set in the constructor, so this reads the same entry that
        // saveTo writes.
        RandomDateInfo maskingInfo = (RandomDateInfo) fieldInfo.getConfiguration().get(optionKey);
        Calendar cal = Calendar.getInstance();
        // Precondition: both stored dates must be non-null, since Calendar.setTime dereferences
        // its argument.
        cal.setTime(maskingInfo.getRandomInfDate());
        startDatePicker.setDate(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        startTimePicker.setTime(cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));

        cal.setTime(maskingInfo.getRandomSupDate());
        endDatePicker.setDate(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        endTimePicker.setTime(cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
    }

    @Override
    protected void registerListeners() {
        // Start date and end time dispatch directly through their adapters; end date and start
        // time go through DateIntervalExampleListener.
        startDatePicker.addSelectionListener(new StartDateUpdateAdapter(this));
        endDatePicker.addSelectionListener(new DateIntervalExampleListener(this));
        startTimePicker.addSelectionListener(new DateIntervalExampleListener(this));
        endTimePicker.addSelectionListener(new EndTimeUpdateAdapter(this));
        endTimePicker.addListener(SWT.Modify, (e) -> {
            controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null);
        });
        description.setText("This method replaces the field value with a date and time in a given interval. "
                + "In case the date is not set explicitly, " + AppInfo.getName() + " will use default values.");
        // Lays the pane out again so the wrapping description gets the height its new text needs.
        layout();
    }
}
