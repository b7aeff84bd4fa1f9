package app.utils.docsview;

import app.utils.state.BasicState;

/**
 * State marker whose type name identifies the static view of an array's elements.
 */
class StaticArrayViewInfo extends BasicState {

    final DocumentsView owner;

    StaticArrayViewInfo(DocumentsView owner) {
        this.owner = owner;
    }

    @Override
    public String getType() {
        // States are told apart by this type name, so the string must stay fixed.
        return "StaticArrayView";
    }
}
