/*
 * A state object for a static documents view, identified by the fixed type name
 * "StaticDocumentsView" and holding its owner view.
 */
package app.utils.docsview;

import app.utils.state.BasicState;

class StaticDocumentsViewType extends BasicState {

    final StaticDocumentsView owner;

    StaticDocumentsViewType(StaticDocumentsView owner) {
        this.owner = owner;
    }

    @Override
    public String getType() {
        return "StaticDocumentsView";
    }
}
