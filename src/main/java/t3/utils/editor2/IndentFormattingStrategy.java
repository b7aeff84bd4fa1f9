/*
 * Re-indents source text by lexing it and passing each token to CodeFormatter with one indent unit
 * of spaces and a flag for whether a line break follows. Every public format entry point ends in
 * reformat, which returns the input unchanged if lexing or formatting fails. expandTabs and
 * compressTabs convert between tab characters and runs of spaces, using the indent width as the
 * tab width.
 */
package t3.utils.editor2;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.Token;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.formatter.ContextBasedFormattingStrategy;

import app.utils.parser.tree.Parser;

public class IndentFormattingStrategy extends ContextBasedFormattingStrategy {
    /**
     * One indent unit made of the constructor's count of spaces; e.g. 4 gives four spaces.
     */
    private final String indent;
    
    public IndentFormattingStrategy(int indent) {
        this.indent = StringUtils.repeat(' ', indent);
    }
    
    @Override
    public String format(String content, boolean start, String indentation, int[] idk) {
        return reformat(content, "\r\n", indent);
    }
    
    public String formatText(String script) {
        return formatLines(script, false);
    }
    
    public String formatLines(String script, boolean condense) {
        // Condensed output passes null instead of CRLF as the line break to CodeFormatter.
        final String lineBreak = condense ? null : "\r\n";
        return reformat(script, lineBreak, indent);
    }
    
    public static String formatCode(String code, int indentation) {
       return new IndentFormattingStrategy(indentation).formatText(code);
    }

    public static String format(String code, int indentation) {
        return formatCode(code, indentation);
    }

    public String format(String script) {
        return formatText(script);
    }

    /**
     * Replaces tabs by spaces up to the next tab stop, in the leading whitespace of each line only
     * when leadingOnly is set.
     */
    public String expandTabs(String text, boolean leadingOnly) {
        if (text == null || text.indexOf('\t') < 0) {
            return text;
        }
        // A zero-width indent falls back to a width of 1, so the modulo below never divides by
        // zero.
        int tabWidth = Math.max(1, indent.length());
        StringBuilder sb = new StringBuilder(text.length());
        int column = 0;
        boolean leading = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\t' && (leading || !leadingOnly)) {
                // Pads to the next tab stop; e.g. with width 4 and leadingOnly false, the tab in
                // "ab\tc" sits at column 2, so it becomes two spaces: "ab  c".
                int spaces = tabWidth - column % tabWidth;
                sb.append(StringUtils.repeat(' ', spaces));
                column += spaces;
            } else {
                sb.append(c);
                if (c == '\n' || c == '\r') {
                    column = 0;
                    leading = true;
                } else {
                    column++;
                    // A tab kept in place, because leadingOnly is set and it lies past the indent,
                    // counts as one column here.
                    if (c != ' ' && c != '\t') {
                        leading = false;
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Turns each full indent of spaces in the leading whitespace of a line back into a tab.
     */
    public String compressTabs(String text) {
        if (text == null || indent.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        // The lookbehind keeps each "\n" at the end of its piece, and the -1 limit keeps a
        // trailing empty piece, so joining the pieces rebuilds the text exactly apart from the
        // changed indents.
        for (String line : text.split("(?<=\n)", -1)) {
            int lead = 0;
            while (lead < line.length() && line.charAt(lead) == ' ') {
                lead++;
            }
            // Spaces short of a full indent stay; e.g. indent 4 with six leading spaces gives one
            // tab plus two spaces. A leading tab ends the count.
            int tabs = lead / indent.length();
            sb.append(StringUtils.repeat('\t', tabs)).append(line.substring(tabs * indent.length()));
        }
        return sb.toString();
    }
    
    private static String reformat(String script, String lineBreak, String indent) {
        try {
            Parser parser = new Parser(new ANTLRInputStream(script));
            CodeFormatter formatter = new CodeFormatter(lineBreak, indent);
            
            final List tokens = new ArrayList<>();
            Token token = parser.nextToken();
            
            // All tokens are drained up to EOF first, because the line-break decision for one
            // token looks ahead at later ones.
            while (token.getType() != Token.EOF) {
                tokens.add(token);
                token = parser.nextToken();
            }
            
            for (int i = 0; i < tokens.size(); i++) {
                final boolean addLineBreak;
                int j = i + 1;
                // Tokens of type 3, 2, 133 or 134 never get a line break after them.
                if (((Token) tokens.get(i)).getType() == 3 || ((Token) tokens.get(i)).getType() == 2) {
                    addLineBreak = false;
                } else {
                    if (((Token) tokens.get(i)).getType() == 133 || ((Token) tokens.get(i)).getType() == 134) {
                        addLineBreak = false;
                    } else {
                        // Skip tokens ending in a space, then check whether a token of type 3 or 2 follows
                        while (j < tokens.size()) {
                            if (((Token) tokens.get(j)).getText().endsWith(" ")) {
                                j++;
                            } else {
                                break;
                            }
                        }
                        // E.g. for tokens X, " " and a type-3 token, j skips the space and lands
                        // on the type-3 token, so X gets a break. Running off the end of the list
                        // adds no break.
                        addLineBreak = j < tokens.size() && (((Token) tokens.get(j)).getType() == 3 || ((Token) tokens.get(j)).getType() == 2);
                    }
                }
                
                formatter.format((Token) tokens.get(i), addLineBreak);
            }
            
            String result = formatter.getText();
            if ("{ }".equals(result)) {
                result = "{}";
            }
            
            return result;
        } catch (Exception ex) {
            return script;
        }
    }
}
