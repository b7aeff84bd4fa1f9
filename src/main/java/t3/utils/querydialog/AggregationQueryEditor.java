/*
 * Builds a labeled code editor for an aggregation in a dialog composite and turns its text into a
 * new AggregationStageEntry. The constructor captures the entry's text, parent id and store id
 * before creating the widgets. createItem reads the editor and falls back to the captured text
 * when it is blank. It then parses the text through AggregationQueryContext and builds a fresh
 * entry stamped with the current time and the captured ids.
 */
package t3.utils.querydialog;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aggregation.AggregationQueryContext;
import t3.eldanex.gui.aggregation.AggregationStageEntry;
import eldanex.gui.recent.HistoryItem;
import app.model.SpecificResourceType;
import app.utils.Platform2;
import app.utils.TextUtils2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.widgets.LayoutDataBuilder;

public class AggregationQueryEditor implements QueryEditor {
    private ContentAssistHelper editor;
    private final String initialText;
    private final UUID parentId;
    private final UUID userId;

    public AggregationQueryEditor(Composite parent, AggregationStageEntry query) {
        // Kept as the fallback for a blank editor, and as the editor's starting text.
        this.initialText = TextUtils2.blankToEmpty(query.toString());
        this.parentId = query.getParentId();
        this.userId = query.getStoreId();
        this.buildLayout(parent);
    }

    private void buildLayout(final Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.createLabel()
                .alignment(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .grab(false, false)
                .build());
        label.setText("Aggregation Query");

        // The border style is dropped when Platform2.isMac reports macOS.
        final int cEditorFlags = (Platform2.isMac() ? 0 : SWT.BORDER);

        this.editor = new ContentAssistHelper(parent, cEditorFlags, LogLanguage.JAVA_JSON, 4);
        this.editor.setLayoutData(LayoutDataBuilder.createLabel()
                .alignment(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .grab(true, true)
                .build());
        this.editor.setText(this.initialText);
    }

    private String currentText() {
        String text = editor.getText();
        // Blank includes whitespace-only text, so clearing the editor bookmarks the original
        // aggregation rather than an empty one.
        if (StringUtils.isBlank(text)) {
            Logger.debug("Aggregation text is empty, using initial value to bookmark");
            text = this.initialText;
        }
        return text;
    }

    @Override
    public HistoryItem createItem() throws Exception {
        var text = currentText();
        // Parsing runs before the entry is built, so any parse exception propagates out of
        // createItem and no item is returned.
        validate(text);
        // Every call creates a new entry with a new timestamp. The AggregationStageEntry passed to
        // the constructor is not modified.
        var query = new AggregationStageEntry(text, Instant.now());
        query.setParentId(parentId);
        query.setStoreId(userId);
        query.markModified();
        return query;
    }

    private void validate(final String theQuery) throws Exception {
        new AggregationQueryContext(theQuery).parseAggregation();
    }

    @Override
    public SpecificResourceType getType() {
        return SpecificResourceType.AGGREGATION;
    }
}
