package t3.utils.format2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.custom.StyledText;
import org.pmw.tinylog.Logger;

import t3.utils.editor2.ContentAssistHelper;
import app.utils.gui.TextFormatter;
import t3.utils.mongo.query.ParsedShellInput;
import t3.utils.mongo.query.ScriptStatement;

/**
 * Formats the source code of an editor.
 */
public class CodeFormatter {

    private final TypeScriptFormatter typeScriptFormatter;
    /**
     * Must match the exact text written in wrapShellHelpers; the lazy group stops at the first
     * closing comment, so a command containing that closing sequence is restored only in part.
     */
    private static final Pattern shellWrapperPattern = Pattern.compile("/\\* __3t_mongo_shell_helper_wrapper__ (?<initialCommand>.*?) \\*/");
    private final TextFormatter textFormatter;

    public CodeFormatter() {
        typeScriptFormatter = new TypeScriptFormatter();
        textFormatter = new TextFormatter();
    }

    /**
     * Reformat source code shown in the given sourceViewer.
     * @param contentAssistHelper Content assist helper with access to the input text
     */
    public void format(ContentAssistHelper contentAssistHelper) {
        final StyledText styledText = contentAssistHelper.getViewer().getTextWidget();
        final String sourceText = contentAssistHelper.getText();
        // Both values are null when formatting failed.
        final Pair<String, Integer> result = formatSource(sourceText, styledText.getCaretOffset());
        final String formattedSource = result.getFirst();
        final Integer cursorOffset = result.getSecond();
        boolean formatSuccess = false;
        try {
            formatSuccess = textFormatter.updateDocument(contentAssistHelper, formattedSource);
        }
        catch (BadLocationException e) {
            Logger.warn(e, "Exception during format code");
            return;
        } finally {
            // When the text formatter fails or returns false, the whole text is replaced and the
            // caret moved; after a BadLocationException this still runs, since the finally block
            // follows the return. Redraw is always turned back on.
            if (!formatSuccess) {
                if (formattedSource != null) {
                    contentAssistHelper.setText(formattedSource);
                }
                if (null != cursorOffset) {
                    styledText.setCaretOffset(cursorOffset);
                }
                styledText.setSelection(styledText.getCaretOffset());
            }
            contentAssistHelper.setRedraw(true);
        }
    }

    /**
     * Format the source.
     * @param source The source to format
     * @param cursorOffset The cursor offset within the source
     * @return tuple<modified source, modified cursor offset>, both null if formatting failed
     */
    public Pair<String, Integer> formatSource(String source, int cursorOffset) {
        // Prepend a dummy assignment expression (e.g., "varname = ") to documents that look like Javascript object literals
        Pair<String, Integer> result = wrapObjectLiteral(source, cursorOffset);
        source = result.getFirst();
        cursorOffset = result.getSecond();

        // Wrap shell helpers in a block comment before giving the script to TypeScript
        result = wrapShellHelpers(source, cursorOffset);
        source = result.getFirst();
        cursorOffset = result.getSecond();

        // Format code via TypeScript
        result = typeScriptFormatter.formatCode(source, cursorOffset);
        String formattedSource;
        Integer newCursorOffset;
        if (result != null) {
            source = result.getFirst();
            cursorOffset = result.getSecond();

            // Undo the wrapper for shell helpers
            result = unwrapShellHelpers(source, cursorOffset);
            source = result.getFirst();
            cursorOffset = result.getSecond();

            //Undo the wrapper we applied for object literals
            result = unwrapObjectLiteral(source, cursorOffset);
            formattedSource = result.getFirst();
            newCursorOffset = result.getSecond();
        }
        else {
            // formatting failed.
            formattedSource = null;
            newCursorOffset = null;
        }

        return new Pair<>(formattedSource, newCursorOffset);
    }

    // do the reverse of unwrapObjectLiteral
    private static Pair<String, Integer> wrapObjectLiteral(String source, int cursorOffset) {
        String trimmedSource = source.trim();
        if (trimmedSource.startsWith("{")) {
            // Put a fake variable assignment before document input starting with "{"
            String prefix = "__3t_object_literal_wrapper__ = ";
            source = prefix + source;
            cursorOffset += prefix.length();
        }
        return new Pair<>(source, cursorOffset);
    }

    // If the source starts with the dummy variable created by wrapObjectLiteral(), remove it and update cursorOffset accordingly
    private static Pair<String, Integer> unwrapObjectLiteral(String source, int cursorOffset) {
        String trimmedSource = source.trim();
        if (trimmedSource.startsWith("__3t_object_literal_wrapper__")) {
            // Cuts at the first brace, which follows the prefix that was added, however formatting
            // spaced it; the caret shifts by the same amount.
            int obracketPos = source.indexOf("{");
            source = source.substring(obracketPos);
            cursorOffset -= obracketPos;
        }
        return new Pair<>(source, cursorOffset);
    }

    /**
     * The caret is returned unchanged even though the wrapped text grows, so it is only exact when
     * it sits before any wrapped helper.
     */
    private static Pair<String, Integer> wrapShellHelpers(final String source, int cursorOffset) {
        final ParsedShellInput parsedShellInput = ParsedShellInput.parse(source, true);

        final StringBuilder outSource = new StringBuilder();
        int pos = 0;
        for (final ScriptStatement statement : parsedShellInput.getStatements()) {
            int startOffset = statement.getStartOffset();
            int endOffset = statement.getEndOffset();

            // text before the statement
            outSource.append(source, pos, startOffset);

            // Wrap shell helpers in block comments before formatting
            final String statementString = source.substring(startOffset, endOffset);
            if (ParsedShellInput.isSpecialCommand(statementString) ||
                    ParsedShellInput.isHelpOrShowCommand(statementString)) {
                // This is a shell command; unwrapShellHelpers() restores it from the block comment
                outSource.append(String.format("/* __3t_mongo_shell_helper_wrapper__ %s */", statementString));
            }
            else {
                outSource.append(statementString);
            }
            pos = endOffset;
        }
        // Copies whatever follows the last statement.
        outSource.append(source, pos, source.length());
        return new Pair<>(outSource.toString(), cursorOffset);
    }

    private static Pair<String, Integer> unwrapShellHelpers(final String source, int cursorOffset) {
        final StringBuilder outSource = new StringBuilder();

        // Replace each wrapper comment by the command it contains
        final Matcher matcher = shellWrapperPattern.matcher(source);
        while (matcher.find()) {
            // The command is inserted through a group reference, so "$" and "\" inside it are not
            // read as replacement syntax.
            matcher.appendReplacement(outSource, "${initialCommand}");
        }
        matcher.appendTail(outSource);
        return new Pair<>(outSource.toString(), cursorOffset);
    }
}
