/*
 * Carries a ViewLevelPath for a dialog; the no-argument constructor leaves it null.
 */
package app.utils.docsview;

class DialogActions {

    public ViewLevelPath path;

    public DialogActions() {
    }

    public DialogActions(ViewLevelPath path) {
        this.path = path;
    }
}
