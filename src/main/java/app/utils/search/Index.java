/*
 * Built once from a collection, then queried with tokens for results.
 */
package app.utils.search;

import java.util.Collection;
import java.util.List;

public interface Index {
    void build(Collection collection);

    List search(Collection queryTokens);
}
