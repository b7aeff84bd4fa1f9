/*
 * Turns one text string into a collection of tokens.
 */
package app.utils.search;

import java.util.Collection;

public interface Tokenizer {
    Collection tokenize(String text);
}
