/*
 * Label provider for a placeholder cell that shows an ellipsis and a tooltip inviting a
 * double-click, whatever the element.
 */
package t3.utils.columns;

class DoubleClickHintProvider extends LabelProviderBase {
    final CollapsibleColumns pair;

    DoubleClickHintProvider(CollapsibleColumns pair) {
        this.pair = pair;
    }

    @Override
    public String getText(Object element) {
        return "...";
    }

    @Override
    public String getToolTipText(Object element) {
        return "Double-click to view more";
    }
}
