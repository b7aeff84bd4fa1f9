/*
 * Edits a BSON ObjectId as a 24-character hex string and shows a side popup that decodes whatever
 * text is currently typed. attach must run first, because activate, validate and the popup all use
 * the stored text control. activate creates the popup, validate refreshes it, and deactivate
 * disposes it. When the inherited popup field is set, validate disposes the info popup instead of
 * refreshing it. format records the value and renders it as hex, and parse accepts only strings
 * that ObjectId.isValid accepts.
 */
package t3.utils.docsview.bson;

import com.google.common.io.BaseEncoding;

import java.math.BigInteger;
import java.time.Instant;
import java.time.format.DateTimeFormatter;

import org.bson.types.ObjectId;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform2;
import t3.utils.docsview.editors.ValidationResult;
import t3.utils.docsview.editors2.ValueEditor;
import app.utils.gui.ValueEditorHost;
import t3.utils.time.DateFormats;

public class ObjectIdView extends ValueEditor {

	/**
	 * Holds the value last passed to format. Until then it is a freshly generated id.
	 */
	protected ObjectId objectId = new ObjectId();
	protected ValueEditorHost popup3;
	protected String infoFormat;
	protected DateTimeFormatter timeFormat;
	protected BaseEncoding encoding = BaseEncoding.base64();

	private Text textControl;

	public ObjectIdView() {
		timeFormat = DateFormats.isoMillisUtc();
		// On Windows, tabs align the labels; elsewhere spaces pad them. In both formats %n writes
		// the platform line separator.
		if (Platform2.isWindows())
			infoFormat = "Valid ObjectId:\t %s %nCreation Time:\t %s %nMachine Id:\t %s %nProcess Id:\t %s %nInc Value:\t %s";
		else
			infoFormat = "Valid ObjectId: %s %nCreation Time:  %s %nMachine Id:     %s %nProcess Id:     %s %nInc Value:      %s";
	}

	@Override
	public void attach(Text control) {
		super.attach(control);
		textControl = control;
		textControl.addTraverseListener(new EscapeListener(this));
	}

	@Override
	public void validate() {
		super.validate();
		// While the inherited popup exists, the info popup is disposed and cleared rather than
		// updated.
		if (null != popup) {
			if (null != popup3 && !popup3.isDisposed())
				popup3.dispose();
			popup3 = null;
			return;
		}
		updateText();
	}

	@Override
	public ValidationResult parse(String input) {
		ObjectId oid = parseObjectId(input);
		if (null == oid)
			return new ValidationResult(null, "Value " + input + " is not a valid ObjectId");
		else
			return new ValidationResult(oid, null);
	}

	@Override
	public String format(Object value) {
		if (value instanceof ObjectId) {
			objectId = (ObjectId) value;
		} else if (value instanceof String) {
			try {
				objectId = new ObjectId((String) value);
			} catch (IllegalArgumentException e) {
				objectId = new ObjectId();
			}
		} else {
			objectId = new ObjectId();
		}
		return objectId.toHexString();
	}

	@Override
	public void activate() {
		super.activate();
		if (null == popup) {
			// An existing popup is reused unless it has been disposed.
			if (null == popup3 || popup3.isDisposed())
				popup3 = new ValueEditorHost(computePopupLocation(textControl), textControl.getShell(), textControl, null,
					this::deactivate, false, false, "Object evaluates to:");
			updateText();
			popup3.setVisible(true);
		}
	}

	@Override
	protected Point computePopupLocation(Control c) {
		Control p = c.getParent();
		Point pt = p != null
			? p.toDisplay(c.getLocation())
			: c.getLocation();
		// Shifting by the control's width and height anchors the popup at the control's
		// bottom-right corner. These are display coordinates when the control has a parent.
		pt.x += c.getSize().x;
		pt.y += c.getSize().y;
		return pt;
	}

	@Override
	public void deactivate() {
		super.deactivate();
		if (null != popup3 && !popup3.isDisposed())
			popup3.dispose();
		popup3 = null;
	}

	private void updateText() {
		if (null == popup3)
			return;
		String valid = "false";
		String time = "<unknown>";
		String machine = "<unknown>";
		String process = "<unknown>";
		String inc = "<unknown>";
		String field = textControl.getText();

		// The length is checked first so that bad input is reported as too long or too short. Text
		// of exactly 24 characters that is not valid hex only shows false.
		if (field.length() == 24) {
			if (ObjectId.isValid(field)) {
				valid = "true";
				byte[] bytes = new ObjectId(field).toByteArray();
				byte[] b4 = new byte[4];
				byte[] b3 = new byte[4];
				byte[] b2 = new byte[4];
				byte[] b1 = new byte[4];
				// split as: 4-byte time, 3-byte machine, 2-byte process, 3-byte counter
				System.arraycopy(bytes, 0, b4, 0, 4);
				// Each chunk is copied to the end of a 4-byte array, leaving the leading bytes
				// zero so that BigInteger reads it as non-negative; for example, machine bytes ff
				// ff ff give 16777215 rather than -1.
				System.arraycopy(bytes, 4, b3, 1, 3);
				System.arraycopy(bytes, 7, b2, 2, 2);
				System.arraycopy(bytes, 9, b1, 1, 3);
				long timestamp = new BigInteger(b4).longValue();
				Instant instant = Instant.ofEpochSecond(timestamp);
				time = timeFormat.format(instant);
				machine = new BigInteger(b3).toString();
				process = new BigInteger(b2).toString();
				inc = new BigInteger(b1).toString();
			}
		} else if (field.length() > 24)
			valid = "false (too long)";
		else if (field.length() < 24)
			valid = "false (too short)";

		// The popup is moved on every refresh, so it follows the control if the control has moved.
		popup3.setLocation(computePopupLocation(textControl));
		popup3.setText(String.format(infoFormat, valid, time, machine, process, inc));
	}

	private ObjectId parseObjectId(String value) {
		ObjectId oid;
		if (ObjectId.isValid(value))
			oid = new ObjectId(value);
		else
			oid = null;
		return oid;
	}
}
