/*
 * Turns JSON text into a BSON Document by running ExtendedJsonParser and converting the result
 * with DocumentConverter. The public methods differ in parser mode and in the severity set on a
 * ParseException2 before it is rethrown: 0 for parseJson and parseJsonOption, 1 for
 * parseJsonFlagged and parseJsonSimple, and 2 for parseJsonChecked.
 */
package t3.utils.datefilter;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;

public class JsonDocuments extends Exception {
    /**
     * All three readers follow one pattern. A blank or null string returns null without parsing.
     * Otherwise the parser output is converted. A ParseException2 is rethrown as the same object
     * after its severity is set.
     */
    private static Document readDocument(String json, int severity) throws ParseException2 {
        ExtendedJsonParser parser = new ExtendedJsonParser();
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return DocumentConverter.toDocument(parser.parseSimple(json, false));
        } catch (ParseException2 e) {
            e.setSeverity(severity);
            throw e;
        }
    }

    /**
     * fineAsText goes through unchanged as the third argument of parseWithOptions.
     */
    private static Document readDocumentOptions(String json, int severity, boolean fineAsText) throws ParseException2 {
        ExtendedJsonParser parser = new ExtendedJsonParser();
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return DocumentConverter.toDocument(parser.parseWithOptions(json, false, fineAsText));
        } catch (ParseException2 e) {
            e.setSeverity(severity);
            throw e;
        }
    }

    private static Document readDocumentExtended(String json, int severity) throws ParseException2 {
        ExtendedJsonParser parser = new ExtendedJsonParser();
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return DocumentConverter.toDocument(parser.parseDocument(json, false, true, true));
        } catch (ParseException2 e) {
            e.setSeverity(severity);
            throw e;
        }
    }

    public static Document parseJson(String str) throws ParseException2 {
        return readDocument(str, 0);
    }

    public static Document parseJsonOption(String str, boolean flag) throws ParseException2 {
        return readDocumentOptions(str, 0, flag);
    }

    /**
     * isExtended chooses parseDocument over parseSimple, and both paths mark failures with
     * severity 1.
     */
    public static Document parseJsonFlagged(String str, boolean isExtended) throws ParseException2 {
        if (isExtended) {
            return readDocumentExtended(str, 1);
        }
        return readDocument(str, 1);
    }

    /**
     * Runs parseSimple with severity 1, so it differs from parseJson only in the severity a
     * failure carries.
     */
    public static Document parseJsonSimple(String str) throws ParseException2 {
        return parseJsonFlagged(str, false);
    }

    public static Document parseJsonChecked(String str) throws ParseException2 {
        return readDocument(str, 2);
    }
}
