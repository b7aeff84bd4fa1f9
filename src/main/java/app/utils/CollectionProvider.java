/*
 * Functional interface that supplies a raw collection of items on demand.
 */
package app.utils;

import java.util.Collection;

@FunctionalInterface
public interface CollectionProvider {
    Collection getItems();
}
