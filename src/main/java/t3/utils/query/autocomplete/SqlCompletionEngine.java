/*
 * Computes SQL completion suggestions for a cursor position by parsing the text with an ANTLR
 * lexer and parser. It then asks a candidate collector which token types and grammar rules can
 * follow a given token index. Each parse replaces the token stream and parser helper and refills
 * tokenTexts with the table names in scope, so every query method reflects the last parsed text.
 * completeAt isolates the ;-delimited statement around the cursor and classifies the token there
 * as a comma, dot, parenthesis or value position. It merges column, collection, keyword and
 * aggregate items, looking up names through CollectionMetadata when one is set.
 */
package t3.utils.query.autocomplete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;

import app.utils.schema.CompletionContext;
import app.utils.schema.CompletionItem;
import app.utils.schema.FieldIndex;
import app.utils.FunctionElement;
import app.utils.TextUtils2;
import t3.utils.antlr.context.KeywordTable;
import t3.utils.antlr.context.SqlParser;
import t3.utils.parsing.SyntaxErrorHandler;
import t3.utils.parsing.ParserHelper;
import t3.utils.parsing.RuleContextInfo;

public class SqlCompletionEngine
{
    private static final Pattern IDENTIFIER_PATTERN = Pattern.compile(".*[_\\d\\w].*");

    public static final Logger LOG = Logger.getLogger(ParserHelper.class.getName());

    /**
     * Used as the preferred token set to detect a value position: a non-empty rule map at the
     * cursor puts completeAt into value mode.
     */
    public static final HashSet DIGIT_TOKENS = new HashSet(Collections.singletonList(48));

    public static final HashSet TABLE_TOKENS = new HashSet(Arrays.asList(61, 79, 80, 84, 91, 94));

    public static final HashSet COLUMN_TOKENS = new HashSet(Arrays.asList(59, 82, 94));

    /**
     * Only candidate token types in this set are offered by keywordsForState.
     */
    private final HashSet KEYWORD_TOKENS = new HashSet(Arrays.asList(34, 35, 36, 41, 42, 53, 62, 64, 77, 80, 81, 85, 89, 96, 98, 99, 100, 104, 108, 109, 110, 111, 130, 148));

    /**
     * Table names in scope at the last parsed position, refilled on every parse; columnNames
     * gathers fields for each of them.
     */
    private final List tokenTexts = new ArrayList();

    /**
     * True until the first parse, so before any text is parsed the accessors return empty, zero or
     * null instead of touching the null stream and helper.
     */
    private boolean noScript = true;

    private ParserHelper parserAdapter;

    private CommonTokenStream tokenStream;

    private CollectionMetadata metadata;

    /**
     * A null script leaves the engine unparsed; otherwise the whole script is parsed with the
     * position at its end.
     */
    public SqlCompletionEngine (String script)
    {
        if (script == null) {
            return;
        }

        LOG.log(Level.FINE, "(size=" + script.length() + ") sqlScript=" + script);
        parse(script, script.length());
    }

    public CollectionMetadata getMetadata ()
    {
        return metadata;
    }

    public void setMetadata (CollectionMetadata metadata)
    {
        this.metadata = metadata;
    }

    /**
     * tokenTexts is cleared before refilling, so names from an earlier text never leak into this
     * one.
     */
    private void loadTokens (final String allScript, final int position)
    {
        tokenStream.fill();
        tokenTexts.clear();
        SqlStatementTree tree = new SqlStatementTree(allScript);
        tokenTexts.addAll(tree.collectAt(position));
    }

    /**
     * A blank document only gets the SELECT starter, because keywordSuggestions strips the two
     * leading characters of K_SELECT.
     */
    public CompletionContext complete (final String doc, final int position)
    {
        if (doc.trim().isEmpty()) {
            final List starters = keywordSuggestions(List.of("K_SELECT"), false, "");
            return new CompletionContext("", "", false, position, starters);
        } else {
            return completeAt(doc, position, position);
        }
    }

    public CompletionContext completeAt (String doc, int position, int requestPosition) {
        // Narrows the text to the piece containing the cursor and shifts the position into it.
        // Example: with pieces of lengths 7 and 5 and position 9, the first fails (7 < 9), offset
        // becomes 7, the second matches (12 >= 9), and parsing runs on the second piece at
        // position 2. A position at the end of a piece selects that piece.
        List<String> statementsWithDelims = TextUtils2.splitKeepingDelimiters(doc, ";");
        if (statementsWithDelims.size() > 1) {
            String results = "";
            int offset = 0;
            for (String statement : statementsWithDelims) {
                if (offset + statement.length() >= position) {
                    results = statement;
                    break;
                } else {
                    offset += statement.length();
                }
            }
            doc = results;
            position -= offset;
        }
        // requestPosition keeps the offset in the full document, while position now refers to the
        // chosen piece.
        parse(doc, position);
        int idx = tokenIndexAt(position);
        String prefix = prefixAt(idx, position);
        String endWithPrefix = tokenText(idx);
        boolean isCall = isFunctionCall(idx, position);

        List<CompletionItem> suggestions = new ArrayList<CompletionItem>();

        boolean afterComma = false;
        boolean afterDot = false;
        boolean insideParentheses = false;
        // The token under the cursor sets at most one of the three context flags.
        switch (tokenText(idx)) {
        case ",":
            afterComma = true;
            break;
        case ".":
            afterDot = true;
            break;
        case "(":
            insideParentheses = true;
            break;
        }

        boolean isValueMode = false;
        // Token index 0 never enters value mode.
        if (idx > 0) {
            Map rules = ruleMap(idx, DIGIT_TOKENS);
            if (rules != null && rules.size() > 0) {
                isValueMode = true;
            }
        }

        if (this.metadata != null) {

            int colTokenIdx = idx;
            // After a comma or dot the cursor token is the punctuation itself, so column lookup
            // uses the token that follows.
            if (afterComma || afterDot) {
                colTokenIdx = colTokenIdx + 1;
            }
            List columnNames = columnNames(colTokenIdx, isValueMode);
            if (columnNames != null && columnNames.size() > 0) {
                if (afterComma) {
                    suggestions.addAll(prefixedColumns(columnNames, ","));
                } else if (afterDot) {
                    suggestions.addAll(prefixedColumns(columnNames, "."));
                } else if (insideParentheses) {
                    suggestions.addAll(prefixedColumns(columnNames, "("));
                } else {
                    suggestions.addAll(prefixedColumns(columnNames, ""));
                }
            }

            int tableTokenIdx = idx;
            // Only a comma shifts the table lookup; after a dot the cursor token index is kept.
            if (afterComma) {
                tableTokenIdx = tableTokenIdx + 1;
            }
            List tableNames = tableNames(tableTokenIdx, isValueMode);
            if (tableNames != null && tableNames.size() > 0) {
                if (afterComma) {
                    suggestions.addAll(prefixedCollections(tableNames, ","));
                } else if (insideParentheses) {
                    suggestions.addAll(prefixedCollections(tableNames, "("));
                } else {
                    suggestions.addAll(prefixedCollections(tableNames, ""));
                }
            }
        }

        // Keywords are left out after a dot, since a dot continues a field path.
        if (!afterDot) {
            List keywordsAtIdx = keywordsForState(idx);
            if (keywordsAtIdx != null && keywordsAtIdx.size() > 0) {
                // A lowercase first character of the typed prefix makes keyword labels lowercase.
                boolean doLowerCase = prefix.length() != 0 && Character.isLowerCase(prefix.charAt(0));
                if (afterComma) {
                    suggestions.addAll(keywordSuggestions(keywordsAtIdx, doLowerCase, ","));
                } else {
                    suggestions.addAll(keywordSuggestions(keywordsAtIdx, doLowerCase, ""));
                }
            }
        }

        if (isValueMode) {
            boolean doLowerCase = prefix.length() != 0 && Character.isLowerCase(prefix.charAt(0));
            if (afterComma) {
                suggestions.addAll(aggregateFunctions(doLowerCase, ","));
            } else if (insideParentheses) {
                suggestions.addAll(aggregateFunctions(doLowerCase, "("));
            } else {
                suggestions.addAll(aggregateFunctions(doLowerCase, ""));
            }
        }

        // Builds the text the chosen suggestion replaces. Punctuation contexts always start from
        // the cursor token, and an identifier-like token is used as is. Example: with cursor token
        // "." and an identifier "ab" after it, completingPrefix becomes ".ab".
        String completingPrefix = "";
        boolean canPreserveFirstChar = afterComma || afterDot || insideParentheses;
        if (canPreserveFirstChar || IDENTIFIER_PATTERN.matcher(endWithPrefix).matches()) {
            completingPrefix = endWithPrefix;
        }
        if (completingPrefix.isEmpty() || canPreserveFirstChar) {
            Token next = this.tokenStream.get(idx + 1);
            // Type -1 is the ANTLR end-of-file token, which is never appended.
            if (next.getType() != -1 && IDENTIFIER_PATTERN.matcher(next.getText()).matches()) {
                completingPrefix += next.getText();
            }
        }

        return new CompletionContext(prefix.isBlank() ? "" : prefix, completingPrefix, isCall, requestPosition, suggestions);
    }

    /**
     * In value mode the table-rule check is skipped, so collection names are offered in value
     * positions too; otherwise null means no table may appear here.
     */
    private List tableNames (int idx, boolean isValueMode)
    {
        if (!isValueMode) {
            Map rules = ruleMap(idx, SqlCompletionEngine.TABLE_TOKENS);
            if (rules == null || rules.size() == 0) {
                return null;
            }
        }
        return metadata.getCollectionNames();
    }

    /**
     * With no tables in scope the default collection's fields are used. Otherwise, fields of every
     * in-scope table are concatenated, and prefixedColumns later drops repeated labels.
     */
    private List columnNames (int idx, boolean isValueMode)
    {
        if (this.tokenTexts.size() == 0) {
            return fieldsForPath(idx, null, isValueMode);
        } else {
            List groupedNames = new ArrayList();
            for (Object meTxt : this.tokenTexts) {
                List fields = fieldsForPath(idx, (String) meTxt, isValueMode);
                if (fields != null) {
                    groupedNames.addAll(fields);
                }
            }
            return groupedNames;
        }
    }

    /**
     * Returns the fields available at token i, following a dotted path before it. Example: tokens
     * x . y . with i just after the last dot: the walk stops at x. If x is a known collection, its
     * fields are used with the key "y". If not, the key is "x.y", the path without its final dot.
     * Without a path the key is "".
     */
    private List fieldsForPath (final int i, String path, boolean isValueMode)
    {
        int idx = i;

        if (!isValueMode) {
            Map rules = ruleMap(idx, SqlCompletionEngine.COLUMN_TOKENS);
            if (rules == null || rules.size() == 0) {
                // A position with no column rule yields an empty list rather than null.
                return new ArrayList();
            }
        }

        // walk back over dotted path segments
        while (true) {
            if (tokenText(idx - 1).equals(".")) {
                idx -= 2;
            } else {
                break;
            }
        }
        Map<String, List<FunctionElement>> columnsWithPrefix3 = path == null
                ? FieldIndex.buildFieldMap(metadata.getDefaultFields()) : FieldIndex.buildFieldMap(metadata.getFields(path));

        // A leading segment that names a known collection switches to that collection's fields and
        // is removed from the path.
        if (idx != i) {
            List tableNames = metadata.getCollectionNames();
            String tableName = tokenText(idx);
            if (tableNames != null && tableNames.contains(tableName)) {
                columnsWithPrefix3 = FieldIndex.buildFieldMap(metadata.getFields(tableName));
                idx += 2;
            }
        }

        List fields;
        if (idx == i) {
            fields = columnsWithPrefix3.get("");
        } else {
            StringBuilder strBuilder = new StringBuilder();
            // Appends tokens from the path start up to, but not including, the dot just before i.
            while (idx != i - 1) {
                strBuilder.append(tokenText(idx++));
            }

            fields = columnsWithPrefix3.get(strBuilder.toString());
        }

        return fields;
    }

    /**
     * Deduplicates on the final label including the delimiter, so the same name from several
     * tables appears once.
     */
    private List prefixedColumns (List columns, String prefix)
    {
        final List<CompletionItem> result = new ArrayList();
        final List<String> outCol = new ArrayList();
        for (Object kr : columns) {
            FunctionElement c = (FunctionElement) kr;
            String col = prefix + c.getName();
            if (outCol.contains(col)) {
                continue;
            }

            outCol.add(col);
            String type = c.getType();
            String meta = c.getSignature();
            String tooltip = c.getJson();
            result.add(new CompletionItem(col, type, meta, tooltip, col, 0, 0));
        }
        return result;
    }

    private List prefixedCollections (List collections, String prefix)
    {
        return suggestions("collection-name", collections, false, 0, prefix);
    }

    /**
     * Drops the first two characters of each name, e.g. K_SELECT becomes SELECT.
     */
    private List keywordSuggestions (final List keywords, final boolean doLowerCase, String prefix)
    {
        return this.suggestions("keyword", keywords, doLowerCase, 2, prefix);
    }

    private List aggregateFunctions (final boolean doLowerCase, final String triggerDelim)
    {
        final List functions = Arrays.asList("AVG()", "COUNT()", "MAX()", "MIN()", "SUM()");
        final List<CompletionItem> result = new ArrayList();
        for (Object func : functions) {
            // The delimiter precedes the name, e.g. "," with lowercase gives ",avg()".
            String input = triggerDelim + (String) func;
            String label = doLowerCase ? input.toLowerCase() : input;
            result.add(new CompletionItem(label, "function", "", null, label, 0, -1));
        }
        return result;
    }

    private List suggestions (final String type, final List suggestions, final boolean doLowerCase, final int prefixSizetoRemove, String triggerDelim)
    {
        final List results = new ArrayList();
        for (Object suggestionObj : suggestions) {
            String rem = (String) suggestionObj;
            String input;
            input = triggerDelim + rem.substring(prefixSizetoRemove);

            // Lowercasing also covers the delimiter; punctuation is unaffected.
            String label = doLowerCase ? input.toLowerCase() : input;
            results.add(new CompletionItem(label, type, "", null, label, 0, 0));
        }
        return results;
    }

    /**
     * Resets the previous helper first, then builds a new stream, parser and helper from scratch.
     * noScript is cleared only after the helper exists, and loadTokens runs last so tokenTexts
     * matches the new text.
     */
    private void parse (String sqlStatement, int position)
    {
        if (!this.noScript) {
            this.parserAdapter.reset();
        }

        final ANTLRInputStream input = new ANTLRInputStream(sqlStatement);
        this.tokenStream = new CommonTokenStream(new KeywordTable(input));
        SqlParser parser = new SqlParser(this.tokenStream);
        parser.setErrorHandler(new SyntaxErrorHandler(sqlStatement));
        parser.parse();
        this.parserAdapter = new ParserHelper(parser, null, null);
        this.noScript = false;
        loadTokens(sqlStatement, position);
    }

    /**
     * Takes a character offset and converts it to a token index before collecting candidates.
     */
    public List keywordsAtIndex (int idx)
    {
        idx = tokenIndexAt(idx);
        return keywordsForState(idx);
    }

    /**
     * The argument is a token index handed to the candidate collector; matching token types are
     * returned as vocabulary display names.
     */
    public List keywordsForState (int stackState)
    {
        List result = new ArrayList();
        if (this.noScript) {
            return result;
        }

        Iterator tokenTypes = this.parserAdapter.collectCandidates(stackState, null).tokens.keySet().iterator();

        while (tokenTypes.hasNext()) {
            int x = (Integer) tokenTypes.next();
            if (this.KEYWORD_TOKENS.contains(x)) {
                result.add(this.parserAdapter.getVocabulary().getDisplayName(x));
            }
        }

        return result;
    }

    /**
     * Keeps K_ names whose rest starts with the uppercased prefix, e.g. prefix "se" keeps
     * K_SELECT. A cursor past the token yields prefix " ", which no name matches.
     */
    public List keywordsWithPrefix (int pos)
    {
        List result = new ArrayList();
        if (this.noScript) {
            return result;
        }
        int idx = tokenIndexAt(pos);
        RuleContextInfo helper = this.parserAdapter.collectCandidates(idx, null);
        String prefix = prefixAt(idx, pos);
        Iterator tokenTypes = helper.tokens.keySet().iterator();

        while (tokenTypes.hasNext()) {
            int x = (Integer) tokenTypes.next();
            String name = this.parserAdapter.getVocabulary().getDisplayName(x);
            if (name.startsWith("K_") && name.substring(2).startsWith(prefix.toUpperCase())) {
                result.add(name);
            }
        }

        return result;
    }

    /**
     * setPreferredRules changes the shared helper, so the last set passed here stays in effect for
     * later collectCandidates calls, including those made by keywordsForState.
     */
    private Map ruleMap (int idx, Set invalidTokens)
    {
        if (this.noScript) {
            return null;
        } else {
            this.parserAdapter.setPreferredRules(invalidTokens);
            RuleContextInfo helper = this.parserAdapter.collectCandidates(idx, null);
            return helper.rules;
        }
    }

    /**
     * Converts candidate rule indexes into grammar rule names through the parser's rule name
     * table.
     */
    private List rulesFor (int idx, Set invalidTokens)
    {
        List result = new ArrayList();
        Map rules = ruleMap(idx, invalidTokens);
        if (rules == null) {
            return result;
        } else {
            String[] ruleNames = this.parserAdapter.getRuleNames();
            Iterator ruleIndexes = rules.keySet().iterator();

            while (ruleIndexes.hasNext()) {
                Integer ruleIdx = (Integer) ruleIndexes.next();
                result.add(ruleNames[ruleIdx]);
            }

            return result;
        }
    }

    public List tableRules (int idx)
    {
        return rulesFor(idx, SqlCompletionEngine.TABLE_TOKENS);
    }

    public List columnRules (int idx)
    {
        return rulesFor(idx, SqlCompletionEngine.COLUMN_TOKENS);
    }

    /**
     * Finds the first token whose stop index reaches the character before the cursor. Example: in
     * "SELECT a", pos 6 checks offset 5, which is SELECT's stop index, so index 0 is returned.
     * Past every token, it returns the last non-EOF index, or -1 if there is none.
     */
    public int tokenIndexAt (int pos)
    {
        if (this.noScript) {
            return 0;
        } else if (pos == 0) {
            return 0;
        } else {
            int lastExpectIndex = -1;
            int index = 0;

            ListIterator tokenIterator;

            Token token;
            for (tokenStream.fill(), tokenIterator = tokenStream.getTokens().listIterator(); tokenIterator.hasNext(); ++index) {
                token = (Token) tokenIterator.next();
                if (token.getType() != -1) {
                    lastExpectIndex = index;
                }
                if (pos - 1 <= token.getStopIndex()) {
                    LOG.log(Level.FINE, "Found the token:" + token.getText() + ", at idx " + index);
                    return index;
                }
            }

            LOG.log(Level.FINE, "Index:" + pos + " is out of bound. return " + lastExpectIndex);
            return lastExpectIndex;
        }
    }

    /**
     * Returns the first token whose text equals name exactly; otherwise the last non-EOF index, or
     * -1.
     */
    public int indexOfToken (String name)
    {
        if (this.noScript) {
            return 0;
        } else {
            int index = 0;
            int lastExpectIndex = -1;
            tokenStream.fill();
            Iterator tokenIterator = tokenStream.getTokens().iterator();

            while (tokenIterator.hasNext()) {
                Object element = tokenIterator.next();
                Token token = (Token) element;
                if (token.getType() != -1) {
                    lastExpectIndex = index;
                }

                if (name.equals(token.getText())) {
                    LOG.log(Level.FINE, "Found the token:" + name + ", at idx " + index);
                    return index;
                }
                ++index;
            }
            LOG.log(Level.FINE, "Didn't find the token:" + name + ", return " + lastExpectIndex);
            return lastExpectIndex;
        }
    }

    public String tokenText (int idx)
    {
        if (this.noScript) {
            return "";
        } else {
            tokenStream.fill();
            return tokenStream.get(idx).getText();
        }
    }

    /**
     * Returns the part of the token typed before the cursor. For "SELECT" spanning offsets 0 to 5:
     * pos 6 gives the whole token, pos 3 gives "SEL", and a pos past 6 gives a single space.
     */
    public String prefixAt (int idx, int pos)
    {
        if (this.noScript) {
            return "";
        } else {
            tokenStream.fill();
            Token token = tokenStream.get(idx);
            if (pos - 1 == token.getStopIndex()) {
                return this.tokenStream.get(idx).getText();
            } else {
                return pos - 1 > token.getStopIndex() ? " " : this.tokenStream.get(idx).getText().substring(0, pos - token.getStartIndex());
            }
        }
    }

    /**
     * Is true when the token after idx has type 4. Otherwise, while the current token ends before
     * pos, it recurses onto the next identifier-like token. Any exception while reading the stream
     * is logged and answered with false.
     */
    private boolean isFunctionCall (int idx, int pos)
    {
        if (this.noScript) {
            return false;
        } else if (idx >= 0 && pos >= 0) {
            try {
                tokenStream.fill();
                Token token = tokenStream.get(idx);
                if (tokenStream.size() <= token.getTokenIndex() + 1) {
                    return false;
                } else {
                    Token next = tokenStream.get(token.getTokenIndex() + 1);
                    if (next.getType() == 4) {
                        return true;
                    } else {
                        return token.getStopIndex() >= pos ? false : (!IDENTIFIER_PATTERN.matcher(next.getText()).matches() ? false : this.isFunctionCall(next.getTokenIndex(), pos));
                    }
                }
            } catch (Exception e) {
                LOG.info("Failed to identify a function call at offset");
                return false;
            }
        } else {
            return false;
        }
    }
}
