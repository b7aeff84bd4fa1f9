/*
 * Edits a BSON timestamp, which is seconds since the epoch plus an increment, and shows a side
 * popup decoding the current text, as ObjectIdView does. Text in Timestamp(...) syntax goes to the
 * extjson parser; any other text is split by the regexes in parseParts, which read the "date
 * (#inc)" form that formatTimestamp writes. The popup shows the time in the display zone, in ISO
 * UTC and as raw seconds, followed by the increment. It is created in activate, refreshed in
 * validate, and disposed in deactivate or whenever the inherited popup is set.
 */
package t3.utils.docsview.bson;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.BsonTimestamp;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform2;
import t3.utils.docsview.editors.ValidationResult;
import t3.utils.docsview.editors2.ValueEditor;
import app.utils.gui.ValueEditorHost;
import t3.utils.datefilter.ExtendedJsonParser;
import app.utils.settings.AppProperties;

public class TimestampView extends ValueEditor {

	private ValueEditorHost popup4;

	private String infoFormat;
	private BsonTimestamp timestamp = new BsonTimestamp();

	/**
	 * The display zone is read once here, whereas formatTimestamp reads it on every call.
	 */
	private final DateTimeFormatter localFormat =
		t3.utils.time.DateFormats.localizedDateTimeFormatter(AppProperties.getInstance().getDateDisplayTz());
	private final DateTimeFormatter isoFormat = t3.utils.time.DateFormats.isoMillisUtc();
	private final DateTimeFormatter zonedFormat = t3.utils.time.DateFormats.isoSecondsOffset();
	/**
	 * Captures everything before the first '(', so in "X (#5)" the date part is "X " before
	 * trimming.
	 */
	private final Pattern dateTimePattern = Pattern.compile("^(.*?)\\(");
	/**
	 * Matches the digits after "(#", ending at ')' or at the end of the text, so an unclosed "(#5"
	 * still yields 5.
	 */
	private final Pattern incPattern = Pattern.compile("(?<=\\(#)\\s*\\d*\\s*(?=($|\\)))");
	/**
	 * Matches the seconds in "Timestamp(100, 3)", giving 100.
	 */
	private final Pattern timestampPattern = Pattern.compile("(?<=Timestamp\\()\\s*\\d{1,}\\s*(?=($|,))");
	/**
	 * Matches the increment after the first comma, giving 3 for "Timestamp(100, 3)". Java requires
	 * a lookbehind of bounded length, which the {1,50} provides.
	 */
	private final Pattern incAfterDatePattern = Pattern.compile("(?<=((Timestamp\\([^,]{1,50}),))\\s*\\d*\\s*");

	private Text textControl;

	public TimestampView() {
		if (Platform2.isWindows())
			infoFormat = "Local:\t %s %nISO UTC:\t %s %nRAW:\t %s %n%nINC:\t %s ";
		else
			infoFormat = "Local:   %s %nISO UTC: %s %nRAW:     %s %n%nINC:     %s";
	}

	@Override
	public void attach(Text control) {
		super.attach(control);
		textControl = control;
		textControl.addTraverseListener(event -> {
			if (SWT.TRAVERSE_ESCAPE == event.detail && null != popup4 && popup4.isVisibleTooltip()) {
				event.doit = false;
				deactivate();
			}
		});
	}

	@Override
	public void validate() {
		super.validate();
		if (null != popup) {
			if (null != popup4 && !popup4.isDisposed())
				popup4.dispose();
			popup4 = null;
			return;
		}
		updateText();
	}

	@Override
	public ValidationResult parse(String input) {
		if (null == input)
			return new ValidationResult(null, "Value " + input + " is not a valid Timestamp");

		String string = input.trim();
		if (string.startsWith("Timestamp")) {
			BsonTimestamp result = t3.utils.extjson.ExtendedJsonParser.parseTimestamp(string);
			if (null == result)
				return new ValidationResult(null, "Value " + string + " is not a valid Timestamp");
			else
				return new ValidationResult(result, null);
		}
		ParsedTimestamp ps = parseParts(string);
		if (null == ps || null == ps.time || null == ps.inc)
			return new ValidationResult(null, "Value " + string + " is not a valid Timestamp");
		else
			return new ValidationResult(new BsonTimestamp((int) ps.time.getEpochSecond(), ps.inc), null);
	}

	public String formatTimestamp(BsonTimestamp timestamp) {
		// Stores the timestamp being formatted in the field.
		this.timestamp = timestamp;
		ZonedDateTime time = t3.utils.time.TimeUtils.atZone(Instant.ofEpochSecond(this.timestamp.getTime()),
			AppProperties.getInstance().getDateDisplayTz());
		String timestampString = zonedFormat.format(time);
		// Produces the form "zoned-time (#inc)", which parseParts reads back through
		// dateTimePattern and incPattern.
		return String.format("%s (#%d)", timestampString, this.timestamp.getInc());
	}

	@Override
	public void activate() {
		super.activate();
		if (null == popup) {
			if (null == popup4 || popup4.isDisposed())
				popup4 = new ValueEditorHost(computePopupLocation(textControl), textControl.getShell(), textControl, null,
					this::deactivate, false, false, "Object evaluates to:");
			updateText();
			popup4.setVisible(true);
		}
	}

	@Override
	protected Point computePopupLocation(Control c) {
		Control p = c.getParent();
		Point pt = p != null
			? p.toDisplay(c.getLocation())
			: c.getLocation();
		pt.x += c.getSize().x;
		pt.y += c.getSize().y;
		return pt;
	}

	@Override
	public void deactivate() {
		super.deactivate();
		if (null != popup4 && !popup4.isDisposed())
			popup4.dispose();
		popup4 = null;
	}

	private void updateText() {
		if (null == popup4 || null != popup)
			return;

		String timeString = "<unknown>";
		String timeStringM = "<unknown>";
		String timeStringS = "<unknown>";
		String timeStringI = "<unknown>";
		// Decodes the live text rather than the stored timestamp, so the popup reflects edits that
		// have not been committed.
		ParsedTimestamp ps = parseParts(textControl.getText());
		if (null != ps && null != ps.time) {
			timeString = localFormat.format(ps.time);
			timeStringM = isoFormat.format(ps.time);
			timeStringS = ps.time.getEpochSecond() + " s";
		}
		if (null != ps && null != ps.inc) {
			timeStringI = ps.inc.toString();
		}

		popup4.setLocation(computePopupLocation(textControl));
		popup4.setText(String.format(infoFormat, timeString, timeStringM, timeStringS, timeStringI));
	}

	private ParsedTimestamp parseParts(String string) {
		ParsedTimestamp result = new ParsedTimestamp(this);
		String time = null;
		String inc = null;
		Matcher m = dateTimePattern.matcher(string);
		if (m.find())
			time = m.group().replace('(', ' ').trim();
		m = incPattern.matcher(string);
		if (m.find())
			inc = m.group().trim();
		// The Timestamp(secs, inc) patterns are tried only when one of the two parts is missing,
		// and any part they find replaces the earlier one.
		if (null == time || null == inc) {
			m = timestampPattern.matcher(string);
			if (m.find())
				time = m.group().trim();
			m = incAfterDatePattern.matcher(string);
			if (m.find())
				inc = m.group().trim();
		}
		// When neither part is found, the whole string is treated as the time, so a bare date or
		// number parses with increment 0.
		if (null == time && null == inc)
			time = string;

		result.time = parseInstant(time);
		try {
			// A null, non-numeric or out-of-range increment throws NumberFormatException and
			// leaves inc null. A negative increment is cleared as well.
			result.inc = Integer.valueOf(inc);
			if (result.inc < 0)
				result.inc = null;
		} catch (NumberFormatException e) {

		}

		// null is returned only when both parts fail. Otherwise a missing increment defaults to 0,
		// while the time may still be null.
		if (null == result.time && null == result.inc)
			return null;
		if (null == result.inc)
			result.inc = 0;
		return result;
	}

	private Instant parseInstant(String string) {
		if (null == string)
			return null;
		Instant instant = ExtendedJsonParser.parseInstant(string.trim());
		if (null != instant) {
			long seconds = instant.getEpochSecond();

			// BsonTimestamp stores its seconds as an int, so any instant outside that range is
			// rejected.
			if (seconds > Integer.MAX_VALUE || seconds < Integer.MIN_VALUE) {
				instant = null;
			}
		}
		return instant;
	}

	@Override
	public String format(Object value) {
		// The value must be a BsonTimestamp; any other non-null type fails the cast.
		return formatTimestamp((BsonTimestamp) value);
	}
}
