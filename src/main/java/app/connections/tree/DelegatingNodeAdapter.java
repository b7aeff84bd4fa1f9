/*
 * Adapts a FilterPanel to TextMatcher by forwarding hasText and getLowerText to the panel's
 * hasFindText and getLowerText, and keeps a reference to its owning filtered content provider.
 */
package app.connections.tree;

import app.utils.gui.FilterPanel;

class DelegatingNodeAdapter implements TextMatcher
{
    final FilterPanel delegate;
    final FilteredTreeContentProvider owner;

    DelegatingNodeAdapter(FilteredTreeContentProvider owner, FilterPanel filterPanel)
    {
        this.owner = owner;
        this.delegate = filterPanel;
    }

    @Override
    public boolean hasText()
    {
        return delegate.hasFindText();
    }

    @Override
    public String getLowerText()
    {
        return delegate.getLowerText();
    }
}
