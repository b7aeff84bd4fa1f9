/*
 * Supplies text, colours, tooltips and styled text for document tree cells. Field text comes from
 * the FieldValueHandler, is cut to 256 characters, and its foreground can come from per-type
 * colours or a ColorProvider attachment. In a locked field the matches of the field's note,
 * treated as a pattern, are highlighted. The compiled pattern is cached across calls and rebuilt
 * only when the note or isHidden changes.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.utils.FieldValueHandler;
import app.utils.TextUtils;
import app.utils.document.ColorProvider;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ColorUtil;
import app.utils.gui.StyleOverride;
import app.utils.settings.AppProperties;

public class StyledColumnLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {

    /**
     * Applied only to DocumentField text; container and string labels are not truncated.
     */
    private static final int MAX_TEXT_LENGTH = 256;

    protected Display display;
    protected boolean colored;
    protected FieldValueHandler formatter;
    /**
     * One shared style, black on the highlight background, used for every highlighted range.
     */
    private final StyleOverride highlightStyler;
    /**
     * These three fields cache the last compiled pattern together with the note and isHidden value
     * it was built from.
     */
    private Pattern highlightPattern;
    private String highlightText;
    private boolean highlightIgnoreCase;

    public StyledColumnLabelProvider(final boolean colored, final FieldValueHandler formatter) {
        this.colored = colored;
        this.formatter = formatter;
        this.highlightStyler = new StyleOverride(null, ColorUtil.black(), ColorUtil.highlightBackground());
    }

    @Override
    public Color getForeground(final Object element) {
        if (!(element instanceof DocumentField)) {
            return super.getForeground(element);
        }
        DocumentField docNode = (DocumentField) element;
        Color elementColor = super.getForeground(element);
        if (colored) {
            Color typeColor = getColorForType(docNode.getType());
            if (typeColor != null) {
                elementColor = typeColor;
            }
            // Order of precedence: a ColorProvider attachment wins, then the type colour, then the
            // default foreground.
            return (Color) docNode.findAttachment(ColorProvider.class).map(c -> ((ColorProvider) c).getColor()).orElse(elementColor);
        } else {
            return elementColor;
        }
    }

    @Override
    public Color getBackground(final Object element) {
        return super.getBackground(element);
    }

    @Override
    public String getText(final Object element) {
        String text;
        if (element == null) {
            text = "";
        } else {
            if (element instanceof DocumentField) {
                DocumentField docNode = (DocumentField) element;
                text = formatter.getDisplayValue(docNode);
                // Returns early, so only field values are truncated.
                return TextUtils.truncate(text, MAX_TEXT_LENGTH);
            } else if (element instanceof ContainerNode) {
                ContainerNode container = (ContainerNode) element;
                // For example, a container of 5 children reads "5 documents".
                text = container.size() + " " + "documents";
            } else if (element instanceof String) {
                text = (String) element;
            } else {
                text = "";
            }
        }
        return text;
    }

    @Override
    public String getToolTipText(final Object element) {
        if (!(element instanceof DocumentField)) {
            return super.getToolTipText(element);
        }
        DocumentField node = (DocumentField) element;
        if (node.getType() == FieldType.OBJECT_ID) {
            // Only ObjectId fields get a tooltip built by formatEmpty; all other fields use the
            // default tooltip.
            return formatter.formatEmpty(node.getValue());
        } else {
            return super.getToolTipText(element);
        }
    }

    private Color getColorForType(final FieldType type) {
        // A null type yields null, which makes getForeground keep the default colour.
        if (type == null) {
            return null;
        }
        return ColorUtil
                .getColor(AppProperties.getInstance().getTreeViewColorDefinitions().getColor(type).getRGB());
    }

    /**
     * A DocumentPager is first unwrapped to its document. Unlocked fields and non-field elements
     * get plain text, and multi-valued locked fields are highlighted entirely. Other locked fields
     * highlight each match of their note.
     */
    public StyledString getStyledText(final Object element) {
        final DocumentField ef;
        if (element instanceof DocumentPager) {
            DocumentPager l = (DocumentPager) element;
            ef = l.getDocument();
        } else if (element instanceof DocumentField) {
            ef = (DocumentField) element;
        } else {
            ef = null;
        }

        final StyledString s = new StyledString();
        if (ef == null) {
            s.append(getText(element));
            return s;
        }
        if (!ef.isLocked()) {
            s.append(getText(element));
            return s;
        }
        if (ef.isMultiValued()) {
            s.append(getText(element), highlightStyler);
            return s;
        }

        // The highlighted ranges below refer to offsets in this same text, since textValue comes
        // from the same getText call.
        s.append(getText(element));

        final String filter = ef.getNote();
        final String textValue = getText(element);

        // recompile the pattern only when the filter text or its case mode changed
        if (highlightPattern == null || ef.isHidden() != highlightIgnoreCase || !filter.equals(highlightText)) {
            // CASE_INSENSITIVE is set when isHidden is false; the isHidden value is cached so the
            // check above can detect a change.
            int flags = 0;
            if (!ef.isHidden()) {
                flags |= Pattern.CASE_INSENSITIVE;
            }
            highlightIgnoreCase = ef.isHidden();
            highlightText = filter;
            // The note is compiled as a regular expression. A note that is not valid regex is
            // matched as literal text.
            try {
                highlightPattern = Pattern.compile(filter, flags);
            } catch (PatternSyntaxException e) {
                highlightPattern = Pattern.compile(Pattern.quote(filter), flags);
            }
        }
        Matcher matcher = highlightPattern.matcher(textValue);

        // For example, note "ab" on "xabyab" gives starts 1 and 4 and ends 3 and 6, which become
        // ranges of length 2 at 1 and at 4.
        List<Integer> f = new ArrayList<>();
        List<Integer> e = new ArrayList<>();
        while (matcher.find()) {
            final int s1 = matcher.start();
            f.add(Integer.valueOf(s1));
            e.add(Integer.valueOf(matcher.end()));
        }
        for (int i = 0; i < f.size(); i++) {
            s.setStyle(f.get(i).intValue(), e.get(i).intValue() - f.get(i).intValue(), highlightStyler);
        }
        return s;
    }
}
