package app.compare.ui;

import java.util.EnumSet;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import app.utils.document.DiffState;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.gui.theming.Theme;

/**
 * Label provider that colours fields by diff state and filter match, and blanks placeholder rows.
 */
public class StyledDocumentLabelProvider extends ColumnLabelProvider
        implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    /**
     * The source filter used to determine which text values are to be displayed with
     * the match colour.
     */
    protected FieldMatcher sourceFilter;

    /**
     * The specific filter used to choose specific fields for display when used by
     * {@link FieldSelection#SPECIFIC_FIELDS}.
     */
    protected FieldMatcher specificFilter;

    /**
     * The ignored field filter.
     */
    protected FieldMatcher ignoredFilter;

    /**
     * Defines the method for rendering the field values once all filters have been
     * applied.
     */
    protected FieldSelection mode;

    protected Color differingColour;
    protected Color matchColour;

    /**
     * Creates a new style label provider with the given filters and field selection
     * mode.
     *
     * @param sourceFilter
     *        the source filter
     * @param mode
     *        the field selection mode
     * @param specificFilter
     *        the specific field selection filter
     * @param ignoredFilter
     *        the ignored field filter
     */
    public StyledDocumentLabelProvider(FieldMatcher sourceFilter,
            FieldSelection mode, FieldMatcher specificFilter, FieldMatcher ignoredFilter) {
        this.setSourceFilter(sourceFilter);
        this.setSpecificFilter(specificFilter);
        this.setIgnoredFilter(ignoredFilter);
        this.mode = mode;

        // The colours are system or theme colours, so this provider never disposes them.
        Display d = Display.getDefault();
        this.differingColour = d.getSystemColor(SWT.COLOR_DARK_GRAY);
        this.matchColour = Theme.resolveColorFrom("dcs-match-field-text", d.getSystemColor(SWT.COLOR_BLUE));
    }

    @Override
    public Color getBackground(Object element) {
        Color b = null;

        if (element instanceof DocumentField) {
            DocumentField f = (DocumentField) element;
            // Ignored fields and fields with no diff state share the excluded background; a null
            // ignoredFilter ignores nothing.
            if ((this.ignoredFilter != null && this.ignoredFilter.matches(f)) || f.getDiffState() == null) {
                b = Theme.resolveColorFrom("tertiary-background",
                        Theme.resolveColorFrom("dcs-field-excluded-background", org.eclipse.swt.widgets.Display.getCurrent().getSystemColor(SWT.COLOR_GRAY)));
            } else {
                b = ((DocumentField) element).getDiffState().getSyncColour();
            }
        }

        // A null sync colour falls back to the default background.
        return (b == null) ? super.getBackground(element) : b;
    }

    @Override
    public Color getForeground(Object element) {
        if (!(element instanceof DocumentField))
            return super.getForeground(element);

        Color foregroundColour = Theme.resolveColorFrom("text", org.eclipse.swt.widgets.Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        // DocumentField2 elements always use the plain text colour and skip filter colouring.
        if (element instanceof DocumentField2)
            return foregroundColour;

        String s = ((DocumentField) element).getLabel();
        // A source filter match wins over every mode, so matched names always get the match
        // colour.
        if (sourceFilter.matchesName(s))
            return this.matchColour;
        else if (mode == FieldSelection.ALL_FIELDS)
            return foregroundColour;
        else if (mode == FieldSelection.SPECIFIC_FIELDS) {
            // In specific-field mode, a name matching neither filter is shown dimmed.
            if (specificFilter.matchesName(s))
                return foregroundColour;
            else if (sourceFilter.matchesName(s))
                return foregroundColour;

            return this.differingColour;
        } else if (mode == FieldSelection.IGNORE_FIELDS) {
            if (ignoredFilter.matchesName(s))
                return this.differingColour;

            return foregroundColour;
        }

        return foregroundColour;
    }

    @Override
    public StyledString getStyledText(Object element) {
        return new StyledString(this.styledText(element));
    }

    private String styledText(Object element) {
        // Placeholder rows that stand for a field present only on the other side show no text.
        if (element instanceof DocumentField && EnumSet.of(DiffState.SOURCE_ONLY_TARGET_SIDE, DiffState.TARGET_ONLY_SOURCE_SIDE).contains(((DocumentField) element).getDiffState()))
            return "";
        return super.getText(element);
    }

    /**
     * Sets the source field filter.
     *
     * @param sourceFilter
     *        the new match filter to set
     */
    public void setSourceFilter(FieldMatcher sourceFilter) {
        // Stores a copy, so later changes to the caller's matcher do not affect rendering.
        this.sourceFilter = new FieldMatcher(sourceFilter);
    }

    public void setMode(FieldSelection mode) {
        this.mode = mode;
    }

    /**
     * Null clears the filter; any other value is stored as a copy.
     */
    public void setSpecificFilter(FieldMatcher specificFilter) {
        if (specificFilter == null)
            this.specificFilter = null;
        else
            this.specificFilter = new FieldMatcher(specificFilter);
    }

    public void setIgnoredFilter(FieldMatcher ignoredFilter) {
        if (ignoredFilter == null)
            this.ignoredFilter = null;
        else
            this.ignoredFilter = new FieldMatcher(ignoredFilter);
    }

}
