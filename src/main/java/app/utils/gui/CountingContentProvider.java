/*
 * Filters elements through the wrapped provider and, on each pass, writes "Showing X of Y" into
 * the view's count label before relaying out the view.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.IStructuredContentProvider;

// Content provider that shows the number of displayed elements in the view's count label:
class CountingContentProvider extends FilteringContentProvider
{
    final FilterableTablePanel view;

    CountingContentProvider(FilterableTablePanel view, LegacyLabel filterBox, IStructuredContentProvider provider)
    {
        super(filterBox, provider);
        this.view = view;
    }

    @Override
    protected Object[] filterElements(Object[] in)
    {
        // A null input counts as zero elements; for example, 10 in and 3 kept gives "Showing 3 of
        // 10".
        int numElems = in != null ? in.length : 0;
        Object[] filtered = super.filterElements(in);
        view.countLabel.setText("Showing " + filtered.length + " of " + numElems);
        // The label text changes width, so the view is laid out again.
        view.layout(true, true);
        return filtered;
    }
}
