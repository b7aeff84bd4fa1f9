package t3.utils.editor.text;

/**
 * Marks a dialog that edits one value as text in a code editor.
 */
public interface CompletionWorker {
}
