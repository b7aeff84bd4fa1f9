/*
 * Builds a labeled SQL editor in a dialog composite and turns its text into a new SqlBookmark. The
 * constructor captures the bookmark's text, parent id and store id before creating the widgets,
 * and the editor is set up with LogLanguage.SQL. createItem reads the editor, falls back to the
 * captured text when it is blank, and stamps a fresh bookmark with the current time and the
 * captured ids. No parse step runs, so any text, valid SQL or not, is accepted.
 */
package t3.utils.querydialog;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.recent.HistoryItem;
import t3.eldanex.gui.sqltab.SqlBookmark;
import app.model.SpecificResourceType;
import app.utils.Platform2;
import app.utils.TextUtils2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.widgets.LayoutDataBuilder;

public class SqlQueryEditor implements QueryEditor{
    private ContentAssistHelper editor;
    private final String initialText;
    private final UUID parentId;
    private final UUID userId;

    public SqlQueryEditor(Composite parent, SqlBookmark query) {
        // Kept both as the editor's starting text and as the fallback for a blank editor.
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
        label.setText("SQL Query");

        // The border style is dropped when Platform2.isMac reports macOS.
        final int cEditorFlags = (Platform2.isMac() ? 0 : SWT.BORDER);

        this.editor = new ContentAssistHelper(parent, cEditorFlags, LogLanguage.SQL, 4);
        // Both the label and the editor span two columns, so the editor takes the full width and
        // grabs extra space both ways.
        this.editor.setLayoutData(LayoutDataBuilder.createHorizontal()
                .alignment(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .grab(true, true)
                .build());
        this.editor.setText(this.initialText);
    }

    private String currentText() {
        String text = editor.getText();
        // Whitespace-only text counts as blank, so clearing the editor saves the original query.
        if (StringUtils.isBlank(text))
            text = initialText;

        return text;
    }

    @Override
    public HistoryItem createItem() {
        var text = currentText();
        // Every call creates a new bookmark with a new timestamp. The SqlBookmark passed to the
        // constructor is not modified.
        SqlBookmark query = new SqlBookmark(text, Instant.now());
        query.setParentId(parentId);
        query.setStoreId(userId);
        query.markModified();
        return query;
    }

    @Override
    public SpecificResourceType getType() {
        return SpecificResourceType.SQL_QUERY;
    }

}
