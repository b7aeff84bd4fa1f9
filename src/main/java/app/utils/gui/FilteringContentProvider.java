/*
 * Deprecated content provider that wraps another provider and narrows its elements by the search
 * tokens typed into a LegacyLabel. It filters only when every element is a CollectionProvider; any
 * other input passes through unchanged. Token indexes are obtained from an IndexCache, which
 * creates new ones as case-insensitive-flagged TokenIndex instances. Subclasses can override
 * postFilter, which receives both the unfiltered and the filtered arrays.
 */
package app.utils.gui;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.utils.CollectionProvider;
import app.utils.search.IndexCache;
import app.utils.search.TokenIndex;

@Deprecated
public class FilteringContentProvider implements IStructuredContentProvider {

    protected final IStructuredContentProvider delegate;
    
    final LegacyLabel filterInput;
    
    private final IndexCache filterCache;
    
    public FilteringContentProvider(LegacyLabel filterText, IStructuredContentProvider delegate) {
        this(filterText, delegate, 5);
    }

    /**
     * cacheSize is handed to IndexCache; the two-argument constructor uses 5.
     */
    public FilteringContentProvider(LegacyLabel filterText, IStructuredContentProvider delegate, int cacheSize) {
        this.filterInput = filterText;
        this.delegate = Objects.requireNonNull(delegate);
        filterCache = new IndexCache<>(cacheSize, () -> new TokenIndex<>(true));
    }

    protected Object[] filterElements(Object[] elements) {
    	// A null or empty input gives a new empty array, never null.
    	if(elements == null || elements.length == 0) {
    		return new Object[0];
    	}
        if (!filterInput.getValue().isPresent()) {
            return elements;
        }
        String filterText = filterInput.getValue().get().toLowerCase();
        if (filterText.isEmpty()) {
            return elements;
        }
        List<CollectionProvider> cProxies =
                Arrays.stream(elements).filter(CollectionProvider.class::isInstance)
                        .map(CollectionProvider.class::cast)
                        .collect(Collectors.toList());
        // A mixed array is returned unfiltered rather than partly filtered.
        if (cProxies.size() != elements.length) {
            return elements;
        }
        // Splitting "  foo Bar" (already lower-cased to "  foo bar") on "\\s+" gives ["", "foo",
        // "bar"]; the empty leading token is dropped, leaving {foo, bar}.
        Set<String> tokens = Stream.of(filterText.split("\\s+")).filter(s -> !s.isEmpty()).map(String::toLowerCase)
                .collect(Collectors.toSet());
        return this.filterCache.get(cProxies.toArray(new CollectionProvider[0])).search(tokens).toArray();
    }

    protected Object[] postFilter(Object[] elements, Object[] filtered) {
        return filtered;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        delegate.inputChanged(viewer, oldInput, newInput);
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // delegate.getElements is called twice: once for the original array given to postFilter,
        // and once for the array that gets filtered.
        return postFilter(delegate.getElements(inputElement), filterElements(delegate.getElements(inputElement)));
    }

}
