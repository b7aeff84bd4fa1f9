/*
 * Column listener that scrolls the owning collapsible column pair to the right each time a column
 * action fires.
 */
package t3.utils.columns;

class BeforeAction implements ColumnListener {
    final CollapsibleColumns pair;

    BeforeAction(CollapsibleColumns pair) {
        this.pair = pair;
    }

    @Override
    public void onAction() {
        pair.scrollRight();
    }
}
