/*
 * Source of a lower-cased filter string and whether it is non-empty.
 */
package app.connections.tree;

public interface TextMatcher {

    boolean hasText();

    String getLowerText();

}
