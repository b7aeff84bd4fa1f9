/*
 * Word rule that gives every listed word one shared token and any other detected word the default
 * token, optionally ignoring case. Word boundaries come from a WordDetector.
 */
package t3.utils.text.rules;

import com.google.common.collect.ImmutableList;

import java.util.function.Consumer;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

public class KeywordRule extends WordRule {

  private IToken token;

  public KeywordRule(String word,
                     boolean ignoreCase,
                     IToken wordToken) {

    // The single-word form uses Token.UNDEFINED as the default, so a non-matching word is unread
    // and not consumed by this rule.
    this(ImmutableList.of(word), ignoreCase, Token.UNDEFINED, wordToken);
  }

  public KeywordRule(Iterable words,
                     boolean ignoreCase,
                     IToken defaultToken,
                     IToken token) {

    super(new WordDetector(), defaultToken, ignoreCase);
    this.token = token;
    // Each entry is registered with the same token held in the field.
    words.forEach((Consumer<String>) word -> addWord(word, this.token));
  }

  public IWordDetector getWordDetector() {

    return fDetector;
  }

  public IToken getToken() {

    return token;
  }
}
