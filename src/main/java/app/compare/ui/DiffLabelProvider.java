/*
 * Supplies icon, text, foreground and background for document fields in a compare tree from each
 * field's diff state, three field matchers and a selection mode. Backgrounds use the state's sync
 * colour unless the ignore matcher matches, foregrounds highlight labels the primary matcher names
 * and gray out those the mode leaves out, and one-sided placeholder rows lose their icon and show
 * a fixed message. Elements that are not document fields get the plain ColumnLabelProvider
 * behaviour.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import app.utils.document.DiffState;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.gui.theming.Theme;
import t3.utils.datefilter.StringEscaper;

public class DiffLabelProvider extends ColumnLabelProvider implements
        IStyledLabelProvider {
    public DiffLabelProvider(FieldMatcher primaryFilter,FieldSelection mode,FieldMatcher secondaryFilter,FieldMatcher ignoreFilter) {
        setPrimaryFilter(primaryFilter);
        setSecondaryFilter(secondaryFilter);
        setIgnoreFilter(ignoreFilter);
        this.mode = mode;
        // Unmatched text is dark gray; the match highlight comes from the theme, with red as the
        // fallback.
        Display d = Display.getDefault();
        unmatchedColour = d.getSystemColor(SWT.COLOR_DARK_GRAY);
        matchTextColour = Theme.resolveColorFrom("dcs-match-field-text", d.getSystemColor(SWT.COLOR_RED));
    }
    
    public Image getImage(Object element) {
        Image image = super.getImage(element);
        if (element instanceof DocumentField) {
            // Rows in the one-side-only states carry no icon, whatever the superclass returned.
            if (DiffState.ONE_SIDE_OTHER_SIDE_ONLY.contains((((DocumentField) element).getDiffState()))) {
                image = null;
            }
        }
        return image;
    }

    public Color getBackground(Object element) {
        Color colour = null;
        if (element instanceof DocumentField) {
            DocumentField f = (DocumentField) element;
            // A null ignore filter ignores nothing; a null state takes the excluded background,
            // not a sync colour.
            if ((ignoreFilter!=null&&ignoreFilter.matches(f))||f.getDiffState()==null) {
                colour = Theme.resolveColorFrom("tertiary-background",Theme.resolveColorFrom("dcs-field-excluded-background",Display.getDefault().getSystemColor(SWT.COLOR_GRAY)));   
            } else {
                colour = ((DocumentField) element).getDiffState().getSyncColour();
            }
        }
        // A state whose sync colour is null also falls back to the default background.
        return colour!=null?colour:super.getBackground(element);
    }
    
    public Color getForeground(Object element) {
        if (!(element instanceof DocumentField)) {
            return super.getForeground(element);
        }
        Color colour = Theme.resolveColorFrom("text", Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        // DocumentField2 elements get the plain text colour before any matcher or mode is
        // consulted.
        if (element instanceof DocumentField2) return colour;
        String label = ((DocumentField) element).getLabel();
        // A primary-matcher hit wins over every mode, so such a label is highlighted even in
        // IGNORE_FIELDS mode when the ignore matcher also names it.
        if (primaryFilter.matchesName(label)) {
            return matchTextColour;
        }
        if (mode==FieldSelection.ALL_FIELDS) {
            return colour;
        }
        // In SPECIFIC_FIELDS mode a label stays normal only if the secondary matcher names it,
        // otherwise it turns dark gray; this branch reads the secondary matcher without a null
        // check.
        if (mode==FieldSelection.SPECIFIC_FIELDS) {
            if (secondaryFilter.matchesName(label)) {
                return colour;
            }
            if (primaryFilter.matchesName(label)) return colour;
            return unmatchedColour;
        } else if (mode==FieldSelection.IGNORE_FIELDS) {
            if (ignoreFilter.matchesName(label)) {
                return unmatchedColour;
            } 
            return colour;
        }
        return colour;

    }
 
    @Override
    public StyledString getStyledText(Object element) {
        // The result carries no styling, only the plain description.
        String label = describe(element);
         return new StyledString(label);
    }

    private String describe(Object element) {
        if (element instanceof DocumentField) {
            if (DiffState.SOURCE_ONLY_TARGET_SIDE.equals((((DocumentField) element).getDiffState()))) {
                // Placeholder rows for a missing counterpart show a message instead of a name,
                // worded for documents when the element is a DocumentField2.
                return element instanceof DocumentField2 ? "No target document matched" : "No target field matched ";
            } else if (DiffState.TARGET_ONLY_SOURCE_SIDE.equals((((DocumentField) element).getDiffState()))) {
                return element instanceof DocumentField2 ? "No source document matched" : "No source field matched";
            } else if (DiffState.ONE_SIDE_OTHER_SIDE_ONLY.contains((((DocumentField) element).getDiffState()))) {
                return "";
            }
            // Ordinary fields show their name passed through the whitespace escaper.
            return StringEscaper.WHITESPACE_ESCAPER.escape(((DocumentField)element).getName());
        }
        return super.getText(element);
    }
    
    public void setPrimaryFilter(FieldMatcher primaryFilter) {
        // Each matcher is wrapped in a new FieldMatcher rather than kept as the caller's instance;
        // unlike the other two setters, this one has no null branch.
        this.primaryFilter = new FieldMatcher(primaryFilter);
    }
    
    public void setMode(FieldSelection mode) {
        // Only stores the mode; colours change once the viewer asks for labels again, for example
        // on refresh.
        this.mode = mode;
    }
    
    public void setSecondaryFilter(FieldMatcher secondaryFilter) {
        if (secondaryFilter==null) {
            this.secondaryFilter=null;
            return;
        }
        this.secondaryFilter = new FieldMatcher(secondaryFilter);
    }

    public void setIgnoreFilter(FieldMatcher ignoreFilter) {
        if (ignoreFilter == null) {
            this.ignoreFilter = null;
            return;
        }
        this.ignoreFilter = new FieldMatcher(ignoreFilter);
    }

    protected FieldMatcher primaryFilter;
    protected FieldMatcher secondaryFilter;
    protected FieldMatcher ignoreFilter;
    protected FieldSelection mode;
    protected Color unmatchedColour;
    protected Color matchTextColour;
}
