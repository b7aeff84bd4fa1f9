/*
 * Keeps a text widget, which shows tabs expanded to spaces, alongside a tab-compressed copy for
 * callers. setText expands tabs into the widget; each widget edit recaches the widget text, marks
 * it stale and forwards the event to listeners added through addModifyListener. getText compresses
 * tabs lazily, only after a change, and paste is routed back through setText so pasted tabs are
 * expanded too.
 */
package app.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import t3.utils.editor2.IndentFormattingStrategy;
import app.utils.gui.ActionHost;
import t3.utils.settings.EditorTextSettings;

/**
 * Bind a Text widget to the editor text settings to properly interpret tabs.
 *
 */
public class EditorTextBinding {

    private final ActionHost editor;
    /**
     * Holds either raw widget text (when upToDate is false) or its tab-compressed form (when
     * true).
     */
    private String fullText;
    private boolean upToDate = true;

    private final IndentFormattingStrategy textCodec = new IndentFormattingStrategy(EditorTextSettings.getInstance().getEditorTabWidth());
    private final List<ModifyListener> listeners = new ArrayList<>();


    public EditorTextBinding(ActionHost editor) {
        this.editor = editor;
        this.fullText = editor.getText();
        editor.getTextWidget().addModifyListener((modifyEvent) -> {
            fullText = editor.getText();
            upToDate = false;
            for (ModifyListener listener : listeners) {
                listener.modifyText(modifyEvent);
            }
        });
        editor.bindShortcuts();
        editor.setOnPaste(() -> {
            setText(editor.getText());
        });
    }

    public void setText(String newText) {
        editor.getTextWidget().setText(textCodec.expandTabs(newText, true));
        // Set after the widget update, because the widget's modify handler fires during setText
        // and caches the expanded text, which this line replaces.
        fullText = newText;
        upToDate = false;
    }

    public String getText() {
        if (!upToDate) {
            // Compresses once and caches, so repeated calls return the same string until the next
            // edit or setText.
            fullText = textCodec.compressTabs(fullText);
            upToDate = true;
        }
        return fullText;
    }

    public Text getTextWidget() {
        return editor.getTextWidget();
    }

    public void addModifyListener(ModifyListener ml) { listeners.add(ml); }
}
