package t3.utils.text.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Detects identifier-like words (a letter, '_' or '$' followed by letters, digits, '_' or '$'), the
 * words a {@link KeywordRule} looks up in its keyword list.
 */
class WordDetector implements IWordDetector {

  @Override
  public boolean isWordStart(char c) {

    // Character.isJavaIdentifierStart also accepts other currency symbols and connector
    // punctuation.
    return Character.isJavaIdentifierStart(c);
  }

  @Override
  public boolean isWordPart(char c) {

    // Digits count as word parts, so a word may contain a digit but not start with one.
    return Character.isJavaIdentifierPart(c);
  }
}
