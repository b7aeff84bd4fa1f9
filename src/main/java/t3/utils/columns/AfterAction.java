/*
 * Column listener that scrolls the owning collapsible column pair to the left each time a column
 * action fires.
 */
package t3.utils.columns;

class AfterAction implements ColumnListener {
    final CollapsibleColumns pair;

    AfterAction(CollapsibleColumns pair) {
        this.pair = pair;
    }

    @Override
    public void onAction() {
        pair.scrollLeft();
    }
}
