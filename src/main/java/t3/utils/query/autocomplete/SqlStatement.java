/*
 * Accumulates a SQL statement token by token and records the table after FROM and those after
 * JOIN. Statements chain through next: append, acceptsToken and setNext forward along next while
 * the next statement is not a closed subquery, so a nested SELECT keeps taking tokens until its
 * last token is a closing parenthesis. getEnd and getTables walk the same chain, measuring
 * character offsets from start plus the chained text.
 */
package t3.utils.query.autocomplete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.Token;

class SqlStatement {
  final SqlStatementTree owner;
  private int start;
  private String text;
  private LinkedList<Token> tokens;
  /**
   * Text of the token that followed FROM; empty until one is seen, and ownTables leaves it out
   * while empty.
   */
  private String tableName;
  private LinkedList<String> joinedTables;
  private SqlStatement next;
  private SqlStatement parent;

  public SqlStatement(final SqlStatementTree owner, final Token token, final int start) {
    this.owner = owner;
    tokens = new LinkedList<>();
    tableName = "";
    next = null;
    parent = null;
    init(token, start);
  }

  public SqlStatement(final SqlStatementTree owner, final int start) {
    this(owner, null, start);
  }

  public SqlStatement(final SqlStatementTree owner, final SqlStatement parent, final Token token, final int start) {
    this.owner = owner;
    tokens = new LinkedList<>();
    tableName = "";
    next = null;
    this.parent = null;
    this.parent = parent;
    init(token, start);
  }

  private void init(final Token token, final int start) {
    text = "";
    this.start = start;
    joinedTables = new LinkedList<>();
    tokens = new LinkedList<>();
    if (token != null) {
      text = token.getText();
      tokens.add(token);
    }
  }

  /**
   * Token texts are lowercased but not trimmed, so each keyword must be a whole token; keyword
   * order and repeats do not matter.
   */
  private boolean containsKeywords(final String... keywords) {
    return tokens.stream()
        .map(token -> token.getText().toLowerCase()).collect(Collectors.toList())
        .containsAll(Arrays.asList(keywords));
  }

  private boolean isSelectFrom() {
    return containsKeywords("select", "from");
  }

  public boolean acceptsToken(final Token token) {
    if (hasNext() && !next.isClosedSubquery()) {
      return next.acceptsToken(token);
    }
    // A blank statement takes any token; a non-blank one refuses a SELECT token, so a second
    // SELECT is not appended to it.
    return text.trim().isEmpty() || !isSelect(token);
  }

  private boolean isClosedSubquery() {
    // isSelectStatement requires more than two tokens and runs first, so lastToken never calls
    // getLast on an empty list.
    return isSelectStatement() && isNested() && tokenMatches(lastToken(), ")");
  }

  private boolean endsStatement() {
    return isSelectStatement() && tokenMatches(lastToken(), ";") && isRoot();
  }

  private Token lastToken() {
    return tokens.getLast();
  }

  private boolean isSelect(final Token token) {
    return tokenMatches(token, "select");
  }

  private boolean isFrom(final Token token) {
    return tokenMatches(token, "from");
  }

  private boolean isJoin(final Token token) {
    return tokenMatches(token, "join");
  }

  private boolean isWhere(final Token token) {
    return tokenMatches(token, "where");
  }

  private boolean isSemicolon(final Token token) {
    return tokenMatches(token, ";");
  }

  private boolean isCloseParen(final Token token) {
    return tokenMatches(token, ")");
  }

  /**
   * Null never matches; text is trimmed and compared ignoring case, so " FROM " matches "from".
   */
  private boolean tokenMatches(final Token token, final String... choices) {
    return Arrays.stream(choices).anyMatch(choice -> token != null && token.getText().trim().equalsIgnoreCase(choice));
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    // Adds the chained text: start 10, own text "select a" (8 chars) and a next with "x" give 19.
    return start + fullText().length();
  }

  private String fullText() {
    StringBuilder builder = new StringBuilder();
    builder.append(text);
    if (hasNext()) {
      builder.append(next.fullText());
    }
    return builder.toString();
  }

  public void append(final Token token) {
    if (hasNext() && !next.isClosedSubquery()) {
      next.append(token);
      return;
    }
    if (isSelectStatement()) {
      // the token after FROM is the main table, tokens after JOIN are joined tables
      final Token last = lastSignificantToken();
      // Looks back before this token is added: after "from", a space first sets tableName blank,
      // then "users" overwrites it because blanks are skipped; the token after that sees "users",
      // not FROM.
      if (isFrom(last)) {
        tableName = token.getText();
      } else if (isJoin(last) && !isBlank(token)) {
        joinedTables.add(token.getText());
      }
    }
    text += token.getText();
    tokens.add(token);
  }

  private Token lastSignificantToken() {
    return significantTokenAt(tokens.size() - 1);
  }

  // Walks backwards from index and returns the first non-blank, non-newline token.
  private Token significantTokenAt(final int index) {
    Token lastToken = null;
    // Index 0 also returns null, so a statement with a single token has no significant last token.
    if (index <= 0 || index >= tokens.size()) {
      return lastToken;
    }
    for (int i = index; i >= 0; i--) {
      if (isSignificant(tokens.get(i))) {
        lastToken = tokens.get(i);
        break;
      }
    }
    return lastToken;
  }

  private boolean isBlank(final Token token) {
    return token == null || token.getText().trim().isEmpty();
  }

  private boolean isSignificant(final Token token) {
    final List<String> insignificantStrings = Arrays.asList("\r", "\n", "\r\n");
    return !isBlank(token) && !insignificantStrings.contains(token.getText().trim());
  }

  private int tokenCount() {
    return tokens.size();
  }

  private boolean isSelectStatement() {
    return tokenCount() > 2 && tokens.stream().anyMatch(token -> isSelect(token));
  }

  public List<String> getTables(final int position) {
    final List<String> tables = new ArrayList<>();
    // Only the immediate next is tested; when it does not cover the position, the FROM table comes
    // first, then joined tables in order.
    if (hasNext() && next.covers(position)) {
      tables.addAll(next.getTables(position));
    } else {
      tables.addAll(ownTables());
    }
    return tables;
  }

  private List<String> ownTables() {
    List<String> tables = new ArrayList<>();
    if (!tableName.isEmpty()) {
      tables.add(tableName);
    }
    tables.addAll(joinedTables);
    return tables;
  }

  public boolean covers(final int position) {
    // Both bounds are inclusive: start 10 and end 19 cover positions 10 through 19.
    return this.getStart() <= position && this.getEnd() >= position;
  }

  public boolean isJoinStart(final Token token) {
    // True for a SELECT token after "(" or JOIN when the statement already contains SELECT and
    // FROM tokens.
    return isSelectFrom() && isSelect(token) && isJoinOrParen(lastSignificantToken());
  }

  private boolean isJoinOrParen(final Token token) {
    return tokenMatches(token, "(", "join");
  }

  private boolean isOpenParenStart(final Token token) {
    return isNested() && tokenMatches(token, "(");
  }

  private boolean isNested() {
    return !isRoot();
  }

  private boolean isRoot() {
    return parent == null;
  }

  public void setNext(final SqlStatement newNext) {
    // A closed subquery at the end of the chain is replaced as next by the new statement rather
    // than extended.
    if (hasNext() && !next.isClosedSubquery()) {
      next.setNext(newNext);
    } else {
      next = newNext;
    }
  }

  private boolean hasNext() {
    return next != null;
  }
}
