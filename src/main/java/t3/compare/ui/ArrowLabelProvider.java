/*
 * Column label provider that gives every row the same right-pointing arrow whatever the element
 * is; the owner tab is stored but not read here.
 */
package t3.compare.ui;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.widgets.StyledColumnLabelProvider;

/**
 * Simple arrow label provider
 */
class ArrowLabelProvider extends StyledColumnLabelProvider {
    final ComparisonTab owner;

    ArrowLabelProvider(ComparisonTab at) {
        owner = at;
    }

    public StyledString getStyledText(Object e) {
        return new StyledString("\u2192");
    }
}
