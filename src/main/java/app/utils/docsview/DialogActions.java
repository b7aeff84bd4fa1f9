package app.utils.docsview;

/**
 * Holds an optional document path; the no-argument form leaves it null.
 */
class DialogActions {

    public DocumentPath path;

    public DialogActions() {
    }

    public DialogActions(DocumentPath path) {
        this.path = path;
    }
}
