/*
 * Value editor for Date cells. It parses text through ExtendedJsonParser, including the
 * ISODate(...) form, and formats dates as offset timestamps in the configured display time zone.
 * Besides the error popup it inherits, it keeps a second popup, popup2, next to the text that
 * shows the parsed instant as local, ISO and millisecond text. validate, activate and deactivate
 * keep the two popups apart, so only one of them shows at a time. EscapeKeyListener closes the
 * date popup on Escape.
 */
package t3.utils.docsview.editors2;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform2;
import t3.utils.datefilter.ExtendedJsonParser;
import t3.utils.docsview.editors.ValidationResult;
import app.utils.gui.ValueEditorHost;
import app.utils.settings.AppProperties;
import t3.utils.time.DateFormats;
import t3.utils.time.TimeUtils;

/**
 * Editor for date values. While no error popup is showing, a second popup shows the
 * entered date in local, ISO and raw millisecond form.
 */

public class DateValueEditor extends ValueEditor {

    private Text text3;

    /**
     * Holds the last non-null value passed to formatDate.
     */
    private Date date = new Date();

    /**
     * Package-private so that EscapeKeyListener can check it. It is null when no date popup
     * exists.
     */
    ValueEditorHost popup2;
    private String displayFormat;

    /**
     * The local formatter uses the display time zone from AppProperties; the ISO formatter writes
     * UTC.
     */
    private DateTimeFormatter localFormatter = DateFormats.localizedDateTimeFormatter(AppProperties.getInstance().getDateDisplayTz());
    private DateTimeFormatter isoFormatter = DateFormats.isoMillisUtc();
    private DateTimeFormatter rawFormatter = DateFormats.isoMillisOffset();

    public DateValueEditor() {
        // Windows gets tab-separated labels and other platforms get space-padded labels, so the
        // three values line up.
        if(Platform2.isWindows()) {
            displayFormat = "Local:\t %s %nISO:\t %s %nRAW:\t %s ";
        }
        else {
            displayFormat = "Local: %s %nISO:   %s %nRAW:   %s ";
        }
    }

    @Override
    public void attach(Text text_) {
        super.attach(text_);
        text3 = text_;
        // The Escape listener goes on the same text that the base class watches for edits and
        // focus.
        text3.addTraverseListener(new EscapeKeyListener(this));
    }
    @Override public void validate() {
        // When the text parses, super.validate calls activate, which this class overrides to open
        // or refresh popup2. On a parse error it sets the error popup, which the check below
        // relies on.
        super.validate();
        // If super.validate() opened the error popup, the date popup is closed
        if(null != popup)
        {
            if (null != popup2 && !popup2.isDisposed()) {
                popup2.dispose();
            }
            popup2 = null;
        }
        else {
            // no error popup, refresh the date popup
            updatePopup();
        }
    }
    /**
     * The text is accepted only when parseInstant returns an instant, and the value is converted
     * to a java.util.Date.
     */
    @Override public ValidationResult parse(String date) {
        Instant instant = parseInstant(date);
        if (null == instant) {
            return new ValidationResult(null, "Value " + date + " is not a valid Date");
        }
        return new ValidationResult(Date.from(instant), null);
    }

    public String formatDate(Date value) {
        // A null value is shown as an empty string and leaves the stored date unchanged.
        if (value == null) {
            return "";
        }
        else this.date = value;
        ZonedDateTime zonedDateTime = TimeUtils.atZone(date.toInstant(), AppProperties.getInstance().getDateDisplayTz());
        // The text uses the offset format in the display time zone, so parse can read it back.
        return rawFormatter.format(zonedDateTime);
    }
    /** Shows the date popup unless the error popup is showing. */
    @Override public void activate() {
        // super.activate opens the error popup if the text does not parse. The date popup is shown
        // only when that did not happen.
        super.activate();
        if (popup == null) {
            // An existing, undisposed date popup is reused rather than created again. Its dismiss
            // callback is deactivate, which closes both popups.
            if(null == popup2 || popup2.isDisposed())
            popup2 = new ValueEditorHost(computePopupLocation(text3), text3.getShell(), text3, null,
                    this::deactivate, false, false, "Object evaluates to:");

            updatePopup();
            popup2.setVisible(true);
        }
    }
    /**
     * Returns display coordinates of the text's bottom-right corner, while the base class uses the
     * bottom-left one, so the date popup sits beside the error popup's place. For example, a text
     * at (100, 50) of size 200 by 24 gives (300, 74).
     */
    @Override protected Point computePopupLocation(Control text_) {
        Control parent = text_.getParent();
        final Point topLeft;

        if(parent != null ) {
            topLeft = parent.toDisplay(text_.getLocation());
        } else {
            topLeft = text_.getLocation();
        }
        topLeft.x += text_.getSize().x;
        topLeft.y += text_.getSize().y;
        return topLeft;
    }
    @Override public void deactivate() {
        super.deactivate();
        if(null != popup2 && ! popup2.isDisposed()) {
            // popup2 is cleared before dispose, so a nested call to deactivate during disposal
            // finds nothing to dispose.
            ValueEditorHost popupT = popup2; popup2 = null; popupT.dispose();
        }
    }

    private void updatePopup() {
        // Does nothing unless activate has created the date popup.
        if(null == popup2 ) { return; }

        Instant newLiveStung = parseInstant(text3.getText());
        // All three lines start as "<unknown>" and keep that value if the text does not parse.
        String lsTimeLocString = "<unknown>", lsTimeISOString = lsTimeLocString, lsTimeRawString = lsTimeLocString;
        if(null != newLiveStung) {
            lsTimeLocString = localFormatter.format(newLiveStung);
            lsTimeISOString = isoFormatter.format(newLiveStung);
            // Milliseconds since the epoch; for example 1970-01-01T00:00:01Z gives "1000 ms".
            lsTimeRawString = Long.toString(newLiveStung.toEpochMilli()) + " ms";
        }

        // The popup is moved on every refresh, so it follows the text control.
        popup2.setLocation(computePopupLocation(text3));
        popup2.setText(String.format(displayFormat, lsTimeLocString, lsTimeISOString, lsTimeRawString));
    }

    private Instant parseInstant(String date) {
        if(date == null ) { return null; }
        date = date.trim();
        // Text starting with ISODate goes through ExtendedJsonParser.parseDate; any other text
        // goes to parseInstant.
        if(date.startsWith("ISODate")) {
            Date legacyDate = ExtendedJsonParser.parseDate(date);
            if(legacyDate == null) { return null; }
            return legacyDate.toInstant();
        }
        return ExtendedJsonParser.parseInstant(date.trim());
    }

    @Override
    public String format(Object cellValue) {
        return formatDate((Date) cellValue);
    }

}
