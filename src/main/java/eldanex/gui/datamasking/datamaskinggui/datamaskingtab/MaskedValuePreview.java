package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.task2.DataMaskingUtils;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.ChangeDispatcher;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * The preview of the field masking dialog: an example value of the selected type, which the user
 * may edit, and that value masked with the selected rule. Editing the example sends an
 * EXAMPLE_UPDATE, so the dialog masks it again.
 */
public class MaskedValuePreview extends Composite {
	/** Dates are typed and shown in this form. */
	static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private Text inputText;
	private Text outputText;

	private MaskedValuePreview(Composite parent, ChangeDispatcher dispatcher) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.create().spacing(10, 10).marginSize(0, 0).build());
		DataMaskingUtils.createTechniqueSelector(this, "Example value:", cell -> {
			inputText = new Text(cell, SWT.BORDER);
			inputText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
			return inputText;
		});
		DataMaskingUtils.createTechniqueSelector(this, "Masked value:", cell -> {
			outputText = new Text(cell, SWT.BORDER | SWT.READ_ONLY);
			outputText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
			return outputText;
		});
		inputText.addModifyListener(e -> dispatcher.dispatch(UpdateEventType.EXAMPLE_UPDATE, null));
	}

	public static MaskedValuePreview create(Composite parent, ChangeDispatcher dispatcher) {
		return new MaskedValuePreview(parent, dispatcher);
	}

	/**
	 * Shows the given example value; the masked value follows through the EXAMPLE_UPDATE it sends.
	 */
	public void setInputText(String text) {
		inputText.setText(text == null ? "" : text);
	}

	/**
	 * Masks the example value with the method and settings of the rule and shows the result.
	 */
	public void applyMask(MaskedField mask) {
		// With no field type on the rule, the example is parsed and masked as a string.
		FieldType type = mask.getMongoType() == null ? FieldType.STRING : mask.getMongoType().getType();
		Object value;
		// Number and ObjectId parse errors are IllegalArgumentExceptions and date errors are
		// ParseExceptions; either way a message replaces the masked value.
		try {
			value = parse(inputText.getText(), type);
		} catch (ParseException | IllegalArgumentException e) {
			outputText.setText("Not a valid " + type.toString() + " value");
			return;
		}
		MaskingMethod method = mask.getMaskingMethod();
		// Exclusion is checked only after parsing, so an unparseable example still reports the
		// invalid value.
		if (method == MaskingMethod.EXCLUDE_FIELD) {
			outputText.setText("(field excluded)");
			return;
		}
		DocumentField field = new DocumentField("example", type, value);
		// With no method chosen, the parsed value is shown unmasked.
		if (method != null)
			method.apply(field, field, mask);
		outputText.setText(format(field.getValue()));
	}

	private static Object parse(String text, FieldType type) throws ParseException {
		switch (type) {
			case NUMBER:
				return Double.parseDouble(text.trim());
			case NUMBER_INT:
				return Integer.parseInt(text.trim());
			case NUMBER_LONG:
				return Long.parseLong(text.trim());
			case NUMBER_DECIMAL:
				return Decimal128.parse(text.trim());
			case BOOLEAN:
				// Only "true" or "false", in any case, is accepted, because Boolean.parseBoolean
				// would quietly turn any other text into false.
				if (!text.trim().equalsIgnoreCase("true") && !text.trim().equalsIgnoreCase("false"))
					throw new IllegalArgumentException(text);
				return Boolean.parseBoolean(text.trim());
			case DATE:
				// A new formatter is created on each call because SimpleDateFormat keeps state. It
				// is lenient by default, so an out-of-range month rolls over instead of failing.
				return new SimpleDateFormat(DATE_PATTERN).parse(text.trim());
			case OBJECT_ID:
				return new ObjectId(text.trim());
			case NULL:
				// The text is ignored for the NULL type.
				return null;
			case ARRAY:
				// Items are split on commas and the spaces around them, e.g. "a , b,c" gives [a,
				// b, c]. A blank text gives an empty list.
				return text.isBlank() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\\s*,\\s*")));
			default:
				// Strings and other types keep the text as typed, untrimmed.
				return text;
		}
	}

	private static String format(Object value) {
		if (value == null)
			return "null";
		if (value instanceof Date)
			return new SimpleDateFormat(DATE_PATTERN).format((Date) value);
		// Elements are formatted one by one, so a list of dates prints each date in DATE_PATTERN.
		if (value instanceof List)
			return ((List<?>) value).stream().map(MaskedValuePreview::format).collect(Collectors.joining(", ", "[", "]"));
		return value.toString();
	}
}
