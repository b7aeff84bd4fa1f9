package t3.utils.query.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import t3.utils.datefilter.ParseException2;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;
import t3.utils.extjson.ExtendedJsonParser;
import app.utils.shell.AggregateQuery;
import app.utils.shell.ShellCommand;
import app.utils.shell.ShellOutput;
import app.utils.shell.ShellQuery;
import app.utils.shell.ShellQueryInfo;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class ResultParser {

    private ResultParser() {
    }

    /**
     * When the shell reports a status and a recognised find or aggregate query, a single redirect
     * result is returned; any failure building it is reported through logError with a title and
     * message, and the raw text is returned instead. Other query kinds fall through to text
     * splitting.
     */
    public static List parseResults(boolean shouldParseResults, final ShellCommand command, ShellOutput shellOutput, Connection3 connection, long resultCap, BiConsumer logError) {
        if (shellOutput.getShellStatus() != null) {
            try {
                ShellQuery queryInfo = shellOutput.getQueryInfo();
                if (queryInfo instanceof ShellQueryInfo) {
                    ShellQueryInfo findQuery = (ShellQueryInfo)queryInfo;
                    return Collections.singletonList(new FindQueryRedirect(command, shellOutput, connection, findQuery));
                }
                else if (queryInfo instanceof AggregateQuery) {
                    AggregateQuery aggregateQuery = (AggregateQuery)queryInfo;
                    return Collections.singletonList(new AggregateQueryRedirect(command, shellOutput, connection, aggregateQuery));
                }
            }
            catch (Exception e) {
                Logger.error("Encountered an error when executing the query in Query Assist: " + e.getMessage());
                final String errorMessage = "Encountered an error when executing the query with Query Assist: " + e.getMessage();
                logError.accept("Error Parsing Query Results", errorMessage);
                return Collections.singletonList(new RawTextResult(shellOutput));
            }
        }

        return splitIntoResults(shouldParseResults, shellOutput, connection, resultCap);
    }

    /**
     * The first element is always the raw text result, so resultCap counts only the parsed results
     * after it; a cap of zero yields just the raw text.
     */
    public static List splitIntoResults(boolean shouldParseResults, ShellOutput shellOutput, Connection3 connection, long resultCap) {
        List results = new ArrayList();
        results.add(new RawTextResult(shellOutput));

        // Removes all leading whitespace
        String shellOutputText = shellOutput.getText().stripLeading();

        // This is the offset of the line we are attempting to parse for documents
        int curPos = 0;

        // This check ensures we are only opening documents for a number of results we're willing to parse
        while (curPos < shellOutputText.length() && results.size() - 1 < resultCap) {
            // This is true if some non-whitespace character exists that isn't part of an array or document
            boolean containsRawText = false;

            // A null bound means no further line starts after curPos, which ends parsing.
            Pair lineBounds = findLineBounds(shellOutputText, curPos);
            if (lineBounds == null) {
                break;
            }

            // This loop walks over the characters of the current line
            while (curPos < (int)lineBounds.getSecond()) {
                // The purpose of this loop is to attempt to parse out either an array or document from the raw output text

                if (!Character.isWhitespace(shellOutputText.charAt(curPos)) && (shellOutputText.charAt(curPos) != '[') && (shellOutputText.charAt(curPos) != '{')) {
                    // Text that is neither whitespace nor an opening bracket marks the line as
                    // mixed, so later arrays and documents on it are treated as embedded values.
                    containsRawText = true;
                }

                Pair parsedArray = tryParseArrayAt(shellOutputText, curPos);
                // A parse that ends where it started consumed nothing and is ignored, so the scan
                // cannot stall on one position.
                if (parsedArray != null && (int)parsedArray.getSecond() != curPos) {
                    // We successfully parsed an array
                    curPos = (int)parsedArray.getSecond();

                    // An array inside mixed text is kept only when parsing is requested and every
                    // element is an object; a bare array always becomes an ArrayResult.
                    if (containsRawText) {
                        if (shouldParseResults) {
                            List documents = toDocumentList((ArrayField)parsedArray.getFirst());
                            if (documents != null) {
                                results.add(new CollectionResult(connection, documents, shellOutput));
                            }
                        }
                    }
                    else {
                        results.add(new ArrayResult(connection, (ArrayField)parsedArray.getFirst(), shellOutput));
                    }
                    continue;
                }

                // We failed to parse an array, try to parse an unassigned document or collection of them
                Pair parsedDocument = tryParseDocumentAt(shellOutputText, curPos);
                if (parsedDocument != null) {
                    List docs = new LinkedList();
                    do {
                        curPos = (int)parsedDocument.getSecond();

                        // With parsing on, each document is collected before the
                        // trailing-whitespace check, so the last one on a mixed line is not lost;
                        // with parsing off it is added only after that check passes.
                        if (shouldParseResults) {
                            docs.add((DocumentField2)parsedDocument.getFirst());
                        }

                        if (containsRawText) {
                            int nextNewLine = shellOutputText.indexOf("\n", curPos);

                            // Stop once only whitespace is left up to the next newline
                            if (nextNewLine > 0 && shellOutputText.substring(curPos, nextNewLine).strip().isEmpty()) {
                                break;
                            }
                        }

                        if (!shouldParseResults) {
                            docs.add((DocumentField2)parsedDocument.getFirst());
                        }

                        // We succeeded, try continue parsing the rest of the line after moving our pointer by 1 to the next char
                        curPos++;
                        parsedDocument = tryParseDocumentAt(shellOutputText, curPos);
                    }
                    while (parsedDocument != null);

                    if (containsRawText) {
                        if (shouldParseResults) {
                            results.add(new CollectionResult(connection, docs, shellOutput));
                            // Skips one character past the collected documents on a mixed line.
                            curPos += 1;
                        }
                    }
                    else {
                        results.add(new CollectionResult(connection, docs, shellOutput));
                    }
                    continue;
                }

                // Nothing parsed here; advance one character and try again.
                curPos += 1;
            }
        }

        return results;
    }

    /**
     * Returns null if the array is null or holds any non-object element, so mixed arrays yield no
     * collection at all.
     */
    private static List toDocumentList(ArrayField arrayField) {
        if (arrayField == null) {
            return null;
        }

        List documents = new LinkedList();
        for (Object field : arrayField.getChildren()) {
            if (field instanceof ObjectField) {
                DocumentField2 doc2 = new DocumentField2();
                ((ObjectField)field).getChildren().forEach(child -> doc2.addChild((DocumentField) child));
                documents.add(doc2);
            }
            else {
                return null;
            }
        }
        return documents;
    }

    /**
     * Returns the start and end of the line after the one containing curPos, or the first line
     * when curPos is zero. For "ab\ncd" at position 1 the result is start 3, end 4, the last
     * index, as no newline follows.
     */
    private static Pair findLineBounds(final String shellOutputText, int curPos) {
        int nextNewline = 0;
        if (curPos != 0) {
            nextNewline = shellOutputText.indexOf("\n", curPos);
            if (nextNewline < 0) {
                // No more newlines; no lines
                return null;
            }
            nextNewline += 1; // Skip the newline
        }

        // A newline as the final character leaves no further line.
        if (nextNewline >= shellOutputText.length()) {
            // We are at the end of the text; no lines
            return null;
        }

        int lineEnd = shellOutputText.indexOf("\n", nextNewline);
        if (lineEnd < 0) {
            lineEnd = shellOutputText.length() - 1;
        }
        return new Pair(nextNewline, lineEnd);
    }

    private static Pair tryParseArrayAt(final String text, int curPos) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        Pair parse;
        try {
            parse = new ExtendedJsonParser().parseValueAt(text, curPos, false);
            if (parse.getSecond() == null) {
                return null;
            }
            // The parser returns the end position first and the value second; this swaps them and
            // makes the end inclusive, so the caller's next step moves past the closing bracket.
            return new Pair(parse.getSecond(), (int)parse.getFirst() - 1);
        }
        catch (ParseException2 e) {
            // We failed to parse an array from the shell output starting at curPos, guess there wasn't one

        }
        return null;
    }

    private static Pair tryParseDocumentAt(final String text, int curPos) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        Pair parse;
        try {
            parse = new ExtendedJsonParser().parseDocumentAt(text, curPos, false);
            if (parse.getSecond() == null) {
                return null;
            }
            // Same swap and inclusive end as for arrays.
            return new Pair(parse.getSecond(), (int)parse.getFirst() - 1);
        }
        catch (ParseException2 e) {
            // We failed to parse a document from the shell output starting at curPos

        }
        return null;
    }
}
