/*
 * Label provider for one table column that derives each cell's text, icon, colours, tooltip and
 * highlighted text from the field the column matches in the row. Each StyledLabelProvider method
 * casts its object to TableCell and delegates to a getCell method. Display options come from the
 * owning view: its editable flag, value formatter and host toggles. The search pattern used for
 * highlighting is cached in instance fields and shared across every row this provider renders.
 */
package app.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import t3.utils.columns.StyledLabelProvider;
import app.utils.TextUtils2;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.IconRegistry;
import app.utils.document.ColorProvider;
import app.utils.document.DiffState;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.gui.ColorUtil;
import app.utils.gui.StyleOverride;
import app.utils.settings.AppProperties;

class DocumentCellLabelProvider implements StyledLabelProvider {

    // Highlight specific style
    private StyleOverride plainStyle;
    /**
     * Black text on the highlight background, used for a locked cell's matches or for its whole
     * text.
     */
    private StyleOverride highlightStyle;

    /**
     * Compiled from the last note text; reused while that text and the case flag stay the same.
     */
    private Pattern searchPattern;
    private boolean lastCaseSensitive;
    private String lastSearchText;
    final DocsTableViewState state;
    final Column column;
    final DocsTableView owner;

    DocumentCellLabelProvider(DocsTableView docsView, DocsTableViewState state, Column column) {
        this.owner = docsView;
        this.state = state;
        this.column = column;
        this.plainStyle = new StyleOverride(null);
        this.highlightStyle = new StyleOverride(null, ColorUtil.black(), ColorUtil.highlightBackground());
    }

    /**
     * Returns blank for a null row, a hidden column or a row in either one-sided diff state;
     * otherwise the formatted value of the matched field, or the column's own value text when
     * nothing matches.
     */
    public String getCellText(TableCell row) {
        if (row == null) {
            return "";
        }

        if (state.isHidden(column)) {
            return "";
        }

        if (EnumSet.of(DiffState.SOURCE_ONLY_TARGET_SIDE, DiffState.TARGET_ONLY_SOURCE_SIDE).contains(row.getField().getComparisonMode())) {
            return "";
        }

        DocumentField cell = column.getMatchingColumn(row).orElse(null);

        if (cell == null) {
            return column.getValueText(row);
        }

        // Display text is passed through TextUtils2.truncate with a limit of 256.
        return TextUtils2.truncate(owner.valueFormatter.getDisplayValue(cell), 256);
    }

    public Image getCellImage(TableCell row) {
        // Icons appear only in read-only mode with the host's getShowHeaders option on.
        boolean showIcons = owner.docsViewHost.getShowHeaders();
        if (owner.editable || !showIcons) {
            return null;
        }

        if (row == null) {
            return null;
        }

        if (state.isHidden(column)) {
            return null;
        }

        Optional<FieldType> type = column.getMatchingColumn(row).map(DocumentField::getType);
        // The matched field's type wins; when there is no matched field, the column's own type for
        // the row is used.
        FieldType fieldType = type.orElseGet(() -> column.getFieldTypeOf(row).orElse(null));

        if (fieldType == null) {
            return null;
        }

        return IconRegistry.getFieldImage(fieldType);
    }

    public Color getCellBackground(TableCell row) {
        if (row == null) {
            return null;
        }
        Color color = null;
        // The background follows the sync colour of the row field's comparison mode; null leaves
        // the default.
        if (row.getField().getComparisonMode() != null) {
            color = row.getField().getComparisonMode().getSyncColour();
        }
        return color;
    }

    /**
     * Locked cells are highlighted: multi-valued ones in full, others only where the field's note
     * text occurs; unlocked cells use the plain style.
     */
    public StyledString getCellStyledText(TableCell row) {
        DocumentField cell = column.getMatchingColumn(row).orElse(null);

        StyleOverride plainStyle = this.plainStyle;
        StyleOverride highlightStyle = this.highlightStyle;

        StyledString retVal = new StyledString();
        if (cell != null && cell.isLocked()) {

            // Highlight all text instead of matching string
            if (cell.isMultiValued()) {
                retVal.append(getCellText(row), highlightStyle);
            }

            // multiValued == false
            else {
                String cellText = getCellText(row);
                retVal.append(cellText, plainStyle);

                String searchText = cell.getNote();
                // Makes sure to compile new Pattern when field is updated or when case sensitive
                // is toggled/untoggled
                if (searchPattern == null || cell.isHidden() != lastCaseSensitive || !searchText.equals(lastSearchText)) {
                    // LITERAL makes the note match as plain text, so "a.b" matches only "a.b", not
                    // "axb".
                    int regexFlags = Pattern.LITERAL;
                    // Search pattern isn't case-sensitive
                    if (!cell.isHidden()) {
                        regexFlags |= Pattern.CASE_INSENSITIVE;
                    }

                    // Remember previous search value to not recompile Pattern for every retrieval in
                    // same search
                    lastCaseSensitive = cell.isHidden();
                    lastSearchText = searchText;
                    searchPattern = Pattern.compile(searchText, regexFlags);
                }

                // Find each occurrence of User search in text
                Matcher matcher = searchPattern.matcher(cellText);

                List<Integer> matchStartIndex = new ArrayList<>();
                // Count #starting indexes so highlights can be drawn
                while (matcher.find()) {
                    matchStartIndex.add(matcher.start());
                }
                // Then iterate them and set their style to highlighted
                for (int start : matchStartIndex) {
                    // Each match is styled for the note's length, e.g. text "foo bar foo" with
                    // note "foo" styles offsets 0 and 8, three characters each.
                    retVal.setStyle(start, searchText.length(), highlightStyle);
                }
            }
        } else {
            retVal.append(getCellText(row), plainStyle);
        }

        return retVal;
    }

    public Color getCellForeground(TableCell row) {
        if (row == null) {
            return null;
        }

        // The local name shadows the column field here; it holds the matched document field.
        DocumentField column = this.column.getMatchingColumn(row).orElse(null);
        if (column == null) {
            return null;
        }

        DocumentField2 doc = column.getDocument();
        if (doc == null) {
            return null;
        }

        // A ColorProvider attached to the field's document sets the colour; otherwise the
        // type-based default applies. The default is computed on every call because orElse
        // evaluates its argument eagerly.
        return (Color) doc.getAttachment(ColorProvider.class)
                .map(c -> ((ColorProvider) c).getColor())
                .orElse(getDefaultForeground(row));
    }

    private Color getDefaultForeground(TableCell cell) {
        boolean colorByType = owner.docsViewHost.getShowFooters();
        // Type colouring applies only in read-only mode with the host's getShowFooters option on.
        if (owner.editable || !colorByType) {
            return null;
        }

        if (state.isHidden(this.column)) {
            return null;
        }

        Optional<FieldType> type = this.column.getMatchingColumn(cell).map(DocumentField::getType);
        FieldType fieldType = type.orElseGet(() -> column.getFieldTypeOf(cell).orElse(null));

        if (fieldType == null) {
            return null;
        }

        // The colour for each field type comes from the application's table-view colour
        // definitions and is turned into an SWT colour by its RGB value.
        return ColorUtil.getColor(AppProperties.getInstance().getTableViewColorDefinitions().getColor(fieldType).getRGB());
    }

    public Font getCellFont(TableCell row) {
        return null;
    }


    /**
     * Only OBJECT_ID fields get a tooltip, built with the formatter's formatEmpty; all other cells
     * return null.
     */
    public String getCellTooltip(TableCell row) {
        if (row == null) {
            return null;
        }

        DocumentField field = column.getMatchingColumn(row).orElse(null);
        if (field == null) {
            return null;
        }

        if (field.getType() == FieldType.OBJECT_ID) {
            return owner.valueFormatter.formatEmpty(field.getValue());
        }

        return null;
    }

    /**
     * These adapters cast to TableCell, so any other element type throws ClassCastException.
     */
    @Override
    public StyledString getStyledText(Object o) {
        return getCellStyledText((TableCell) o);
    }

    @Override
    public String getToolTipText(Object o) {
        return getCellTooltip((TableCell) o);
    }

    @Override
    public Font getFont(Object o) {
        return getCellFont((TableCell) o);
    }

    @Override
    public Color getForeground(Object o) {
        return getCellForeground((TableCell) o);
    }

    @Override
    public Color getBackground(Object o) {
        return getCellBackground((TableCell) o);
    }

    @Override
    public Image getImage(Object o) {
        return getCellImage((TableCell) o);
    }

    @Override
    public String getText(Object o) {
        return getCellText((TableCell) o);
    }

}
