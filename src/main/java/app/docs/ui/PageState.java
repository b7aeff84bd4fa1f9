package app.docs.ui;

import app.utils.state.BasicState;

/**
 * Saved state of the analysis options panel; the values of its controls are stored in it.
 */
class PageState extends BasicState {

    @Override
    public String getType() {
        // The type key comes from SchemaPanel, so the panel and this state use the same key.
        return SchemaPanel.getSubordinateStateKey();
    }
}
