package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import app.utils.FieldValueHandler;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.gui.theming.Theme;

/**
 * Label provider that supports data for one side of a comparison, and colours the background of fields by their comparison state.
 */
public class StyledFieldLabelProvider extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	/**
	 * The primary field selection filter, fields are shown coloured if contained within the primary set.
	 */
	protected FieldMatcher primaryFilter;
	/**
	 * Marker for the mode of field selection, which affects the text colour of fields.
	 */
	protected FieldSelection mode;
	/**
	 * Secondary fields, shown in the default colour when the mode is SPECIFIC_FIELDS.
	 */
	protected FieldMatcher secondaryFilter;
	/**
	 * List of fields to ignore while making comparisons.
	 */
	protected FieldMatcher ignoreFilter;
	/**
	 * Colour used to paint the text of fields outside the selected set.
	 */
	protected Color unmatchedColour;
	/**
	 * Colour used to paint the text of fields matched by the primary filter.
	 */
	protected Color matchTextColour;
	/**
	 * Used for label text; it can be replaced later through setValueHandler.
	 */
	protected FieldValueHandler valueHandler;

	/**
	 * Ctor, passing the value handler, primary filter, mode, secondary filter and ignore filter. The filters are copied.
	 */
	public StyledFieldLabelProvider(FieldValueHandler format, FieldMatcher primary, FieldSelection whichFields, FieldMatcher secondary, FieldMatcher ignored) {
		// Filters go through the setters so they are copied. The primary filter has no null check,
		// unlike the secondary and ignore filters.
		super();
		setPrimaryFilter(primary);
		setMode(whichFields);
		setSecondaryFilter(secondary);
		setIgnoreFilter(ignored);
		valueHandler = format;
		// System colours are shared by the display and must not be disposed here.
		Display display = Display.getDefault();
		unmatchedColour = display.getSystemColor(SWT.COLOR_DARK_GRAY);
		Color blue = display.getSystemColor(SWT.COLOR_BLUE);
		// A theme key, with blue as the fallback.
		matchTextColour = Theme.resolveColorFrom("dcs-match-field-text", blue);
	}

	public void setValueHandler(FieldValueHandler format) {
		valueHandler = format;
	}

	/**
	 * Return the colour for the node by its comparison state. Ignored fields and fields without a state use the excluded background.
	 */
	@Override
	public Color getBackground(Object element) {
		// Non-field elements, or a state with no sync colour, fall back to the default.
		Color ret = null;
		if (element instanceof DocumentField) {
			DocumentField ref = (DocumentField) element;
			// A null ignore filter ignores nothing.
			if ((ignoreFilter != null && ignoreFilter.matches(ref)) || ((DocumentField) element).getDiffState() == null) ret = Theme.resolveColorFrom("tertiary-background",
					Theme.resolveColorFrom("dcs-field-excluded-background", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)));
			else ret = ((DocumentField) element).getDiffState().getSyncColour();
		}
		// A null sync colour keeps the default background.
		if (ret == null) return super.getBackground(element);
		return ret;
	}

	/**
	 * Compute the colour of a field label shown in the table or tree.
	 * 
	 * @param element
	 *            Element to test
	 * @return Default text colour, match colour, or unmatched colour.
	 */
	@Override
	public Color getForeground(Object element) {
		// Priority: roots use default text, then primary matches use the match colour, then the
		// mode decides.
		Color ret = null;
		if (element instanceof DocumentField) {
			Color defaultReturn = Theme.resolveColorFrom("text", Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			// document roots always use the default text colour
			if (element instanceof DocumentField2) ret = defaultReturn;
			else {
				String key = ((DocumentField) element).getLabel();
				// A primary match wins over every mode, including an ignored name in
				// IGNORE_FIELDS.
				if (primaryFilter.matchesName(key)) {
					ret = matchTextColour;
				} else if (mode == null) {
					ret = defaultReturn;
				} else {
					switch (mode) {
					case ALL_FIELDS:
						// it's ok, all are allowed.
						ret = defaultReturn;
						break;
					case SPECIFIC_FIELDS:
						// ret is always null at this point, and the primary filter has already
						// failed, so only the secondary filter can make a name use the default
						// colour.
						if (ret == null && secondaryFilter.matchesName(key)) {
							ret = defaultReturn;
						}
						if (ret == null && primaryFilter.matchesName(key)) {
							ret = defaultReturn;
						}
						if (ret == null) ret = unmatchedColour;
						break;
					case IGNORE_FIELDS:
						// Colours ignored names but does not hide them.
						if (ignoreFilter.matchesName(key)) ret = unmatchedColour;
						else ret = defaultReturn;
						break;
					default:
						ret = defaultReturn;
						break;
					}
				}
			}
		}
		// Only fields reach this point with a colour set, so other elements use the inherited
		// foreground.
		if (ret == null) return super.getForeground(element);
		return ret;
	}

	/**
	 * Returns the element's label, formatted with the value handler.
	 */
	public StyledString getStyledText(Object element) {
		// The label text comes from the shared helper, so it matches other views that format with
		// the same handler.
		String text = SideLabelHelper.labelFor(element, valueHandler);
		return new StyledString(text);
	}

	/**
	 * This setter allows changing the primary filter later in the use of the label provider.
	 * 
	 * @param in
	 *            New filter
	 */
	public void setPrimaryFilter(FieldMatcher in) {
		// Copies the matcher, so later changes to the caller's matcher do not affect this
		// provider.
		primaryFilter = new FieldMatcher(in);
	}

	/**
	 * This setter allows changing the field selection mode later in the use of the label provider.
	 * 
	 * @param in
	 *            New mode
	 */
	public void setMode(FieldSelection in) {
		mode = in;
	}

	/**
	 * This setter allows changing the field selection list later in the use of the label provider.
	 * 
	 * @param in
	 *            New list
	 */
	public void setSecondaryFilter(FieldMatcher in) {
		// A null argument is kept as null, but SPECIFIC_FIELDS mode needs a non-null filter to
		// read.
		if (in == null) secondaryFilter = null;
		else secondaryFilter = new FieldMatcher(in);
	}

	/**
	 * This setter allows changing the ignore field selection list later in the use of the label provider.
	 * 
	 * @param in
	 *            New list
	 */
	public void setIgnoreFilter(FieldMatcher in) {
		// Null is allowed here; getBackground then ignores no field.
		if (in == null) ignoreFilter = null;
		else ignoreFilter = new FieldMatcher(in);
	}
}
