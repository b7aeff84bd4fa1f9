/*
 * Lays out a find-query form: a full-width code editor, then Projection and Sort, then Skip and
 * Limit. In each pair the two labels are added before the two boxes, so in a two-column grid each
 * label sits above its box. Skip and Limit reject edits that leave non-numeric or negative text.
 * createItem validates every field, then writes query, projection, sort, limit, skip and a
 * millisecond timestamp into a BSON Document. The JSON of that document becomes a new SavedQuery
 * that carries the original parent and store ids.
 */
package t3.utils.querydialog;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import eldanex.gui.recent.HistoryItem;
import app.model.SpecificResourceType;
import app.utils.Platform2;
import app.utils.TextUtils2;
import t3.utils.datefilter.ParseException2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor2.IndentFormattingStrategy;
import t3.utils.findquery.QueryField;
import t3.utils.findquery.SavedQuery;
import app.utils.gui.FilterTextBox;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.settings.EditorTextSettings;
import t3.utils.widgets.LayoutDataBuilder;

public class FindQueryEditor implements QueryEditor {
    /**
     * Reformats the stored query text for display, using the tab width from the editor settings.
     */
    private final IndentFormattingStrategy converter;
    private ContentAssistHelper codeEditor;
    private final String initialText;
    private FilterTextBox projectionEditor;
    private FilterTextBox sortEditor;
    private FilterTextBox skipEditor;
    private FilterTextBox limitEditor;
    private final UUID parentId;
    private final UUID userId;

    public FindQueryEditor(Composite parent, SavedQuery query) {
        final int tabWidth = EditorTextSettings.getInstance().getEditorTabWidth();
        // The raw, unformatted query, kept as the fallback when the code editor is blank.
        initialText = TextUtils2.blankToEmpty(query.getQuery());
        converter = new IndentFormattingStrategy(tabWidth);

        // These calls add widgets to parent in order, and that order fixes their positions in its
        // layout.
        addCodeSection(parent, query);
        addProjectionSort(parent, query);
        addSkipLimit(parent, query);
        this.parentId = query.getParentId();
        this.userId = query.getStoreId();
    }

    private void addCodeSection(Composite parent, final SavedQuery query) {
        final Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.createLabel()
                .alignment(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .grab(false, false)
                .build());
        label.setText("Query code");

        final int cEditorFlags = (Platform2.isMac() ? 0 : SWT.BORDER);
        codeEditor = new ContentAssistHelper(parent, cEditorFlags, LogLanguage.JAVA_JSON, 4);
        codeEditor.setLayoutData(LayoutDataBuilder.createHorizontal()
                .alignment(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .grab(true, true)
                .build());
        // If the formatted query is null or empty, the editor starts with braces around two blank
        // lines.
        codeEditor.setText(Strings.nullToEmpty(converter.format(query.getQuery())).isEmpty()
                ? "{\n\n\n}"
                : Strings.nullToEmpty(converter.format(query.getQuery())));
    }

    private void addProjectionSort(Composite parent, SavedQuery query) {
        final Label projLabel = new Label(parent, SWT.NONE);
        projLabel.setLayoutData(LayoutDataBuilder.createLabel()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());
        projLabel.setText("Projection");

        final Label sortLabel = new Label(parent, SWT.NONE);
        sortLabel.setLayoutData(LayoutDataBuilder.createLabel()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());
        sortLabel.setText("Sort");

        projectionEditor = new FilterTextBox(parent, query.getProjection());
        projectionEditor.setLayoutData(LayoutDataBuilder.createHorizontal()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());
        // An empty stored projection is shown as the empty document "{}". Sort below follows the
        // same rule.
        projectionEditor.setText((query.getProjection().isEmpty() ? "{}" : query.getProjection()));

        sortEditor = new FilterTextBox(parent, query.getSort());
        sortEditor.setLayoutData(LayoutDataBuilder.createHorizontal()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());
        sortEditor.setText((query.getSort().isEmpty() ? "{}" : query.getSort()));
    }

    private void addSkipLimit(Composite parent, SavedQuery query) {
        final Label skipLabel = new Label(parent, SWT.NONE);
        skipLabel.setLayoutData(LayoutDataBuilder.createLabel()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());
        skipLabel.setText("Skip");

        final Label limitLabel = new Label(parent, SWT.NONE);
        limitLabel.setLayoutData(LayoutDataBuilder.createLabel()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());
        limitLabel.setText("Limit");

        // Skip and limit are ints, so they are shown as decimal text, for example 0 as "0".
        skipEditor = new FilterTextBox(parent, Integer.toString(query.getSkip()));
        skipEditor.setLayoutData(LayoutDataBuilder.createHorizontal()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());
        skipEditor.setText(Integer.toString(query.getSkip()));
        // The numeric filter vetoes keystrokes and pastes before they reach the text.
        skipEditor.addVerifyListener((VerifyListener) this::filterNumeric);

        limitEditor = new FilterTextBox(parent, Integer.toString(query.getLimit()));
        limitEditor.setLayoutData(LayoutDataBuilder.createHorizontal()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());
        limitEditor.setText(Integer.toString(query.getLimit()));
        limitEditor.addVerifyListener((VerifyListener) this::filterNumeric);
    }

    /**
     * Builds the text as it would look after the edit by putting e.text between the unchanged
     * prefix and suffix. For example, with current text "12", inserting "5" at start=end=1 gives
     * "152", which is allowed. Inserting "-" at 0 gives "-12", which is negative and vetoed.
     */
    private void filterNumeric(VerifyEvent e) {
        if (!(e.getSource() instanceof Text))
            return;

        var current = ((Text)e.getSource()).getText();
        String proposed = current.substring(0, e.start) + e.text + current.substring(e.end);
        // textOrDefault later turns the empty field into the box's placeholder when the item is
        // created.
        if (proposed.isEmpty())
            return; //Empty will be replaced

        try {
            // Digit strings beyond Integer.MAX_VALUE also throw NumberFormatException and are
            // refused. "+5" and "-0" parse to non-negative values and are accepted.
            var val = Integer.parseInt(proposed);
            if(val < 0)
                e.doit = false;
        } catch (NumberFormatException ex) {
            e.doit = false;
        }
    }

    @Override
    public HistoryItem createItem() throws Exception {
        // Validation runs first, so any parse or range error propagates and no SavedQuery is
        // built.
        validate();

        // Limit and skip are stored as strings, not numbers. The timestamp is in epoch
        // milliseconds.
        Document json = new Document()
                .append(QueryField.QUERY.getFieldValue(), currentCode())
                .append(QueryField.PROJECTION.getFieldValue(), textOrDefault(projectionEditor))
                .append(QueryField.SORT.getFieldValue(), textOrDefault(sortEditor))
                .append(QueryField.LIMIT.getFieldValue(), textOrDefault(limitEditor))
                .append(QueryField.SKIP.getFieldValue(), textOrDefault(skipEditor))
                .append(QueryField.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli());

        // The item is rebuilt from the document's JSON text, keyed by the QueryField names used
        // above.
        var query = new SavedQuery(json.toJson());
        query.setParentId(parentId);
        query.setStoreId(userId);
        query.markModified();
        return query;
    }

    private String currentCode() {
        String text = codeEditor.getText();
        // As in createItem, a whitespace-only editor falls back to the original query text.
        if (StringUtils.isBlank(text)) {
            text = initialText;
        }
        return text;
    }

    /**
     * Projection and sort go through textOrDefault, so a blank box is parsed as its placeholder.
     * The code uses the same fallback as createItem, so validation checks exactly the text that
     * will be saved.
     */
    private void validate() throws ParseException2 {
        var cParser = new ExtendedJsonParser();
        cParser.parseSimple(currentCode(), false);
        cParser.parseSimple(textOrDefault(projectionEditor), false);
        cParser.parseSimple(textOrDefault(sortEditor), false);

        // Integer.parseInt throws NumberFormatException for non-numeric text, which also
        // propagates from createItem. Limit is checked before skip, so if both are negative only
        // the limit error is reported.
        if(Integer.parseInt(textOrDefault(limitEditor)) < 0)
            throw new IllegalStateException("Invalid limit value");
        if(Integer.parseInt(textOrDefault(skipEditor)) < 0)
            throw new IllegalStateException("Invalid skip value");
    }

    @Override
    public SpecificResourceType getType() {
        return SpecificResourceType.QUERY;
    }
}
