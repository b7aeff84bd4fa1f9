/*
 * Classifies a word as a true or false word. It lowercases the word and checks it for an exact
 * match, so "YES" counts as true but " yes" matches neither list.
 */
package t3.utils.docsview.editors2;

import java.util.Arrays;
import java.util.List;

final class BooleanWords {
    /**
     * The two lists share no word, so no input is both a true word and a false word.
     */
    private final List<String> trueWords = Arrays.asList("1", "y", "yes", "t", "true");
    private final List<String> falseWords = Arrays.asList("0", "n", "no", "f", "false");

    boolean isTrueWord(String word) {
        final String lowerCaseWord = word.toLowerCase();
        return trueWords.stream().anyMatch(trueWord -> trueWord.equals(lowerCaseWord));
    }

    boolean isFalseWord(String word) {
        final String lowerCaseWord = word.toLowerCase();
        return falseWords.stream().anyMatch(falseWord -> falseWord.equals(lowerCaseWord));
    }
}
