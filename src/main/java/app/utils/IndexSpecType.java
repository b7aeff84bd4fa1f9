package app.utils;

import java.util.List;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

/**
 * How a query picks its index (the hint kinds of the index hint panel), plus the helpers that
 * write find and aggregate queries as shell script text for "copy query" and exports.
 */
public enum IndexSpecType {
    /** No index: a forward or backward collection scan ($natural). */
    COLLECTION_SCAN,
    /** An index chosen by name. */
    INDEX_NAME,
    /** An index given by its key document. */
    INDEX_SPEC_DOC;

    /**
     * formatJson and indentBlock both use this unit, so their levels line up.
     */
    private static final String INDENT = "    ";

    // ---------------------------------------------------------------- find

    /** The shell script for a find query; blank parts are left out. */
    public static String buildFindScript(String collectionName, String filter, String projection, String sort,
                                         int skip, int limit, boolean allowDiskUse, Collation collation) {
        StringBuilder sb = new StringBuilder();
        sb.append("db.getCollection(\"").append(escape(collectionName)).append("\").find(");
        // Blank means null, whitespace only, or {} ignoring whitespace.
        boolean hasFilter = !isBlankJson(filter);
        boolean hasProjection = !isBlankJson(projection);
        if (hasFilter || hasProjection) {
            // With only a projection, an empty filter {} is written, because the projection is the
            // second argument of find.
            sb.append('\n').append(indentBlock(formatJson(hasFilter ? filter : "{}", 0), 1));
            if (hasProjection) {
                sb.append(",\n").append(indentBlock(formatJson(projection, 0), 1));
            }
            sb.append('\n');
        }
        sb.append(')');
        if (!isBlankJson(sort)) {
            sb.append(".sort(").append(formatJson(sort, 0)).append(')');
        }
        // A collation whose JSON is blank is left out.
        if (collation != null) {
            String json = MongoUtils.collationToJson(collation);
            if (!isBlankJson(json)) {
                sb.append(".collation(").append(formatJson(json, 0)).append(')');
            }
        }
        // Zero or negative skip and limit values are left out.
        if (skip > 0) {
            sb.append(".skip(").append(skip).append(')');
        }
        if (limit > 0) {
            sb.append(".limit(").append(limit).append(')');
        }
        if (allowDiskUse) {
            sb.append(".allowDiskUse(true)");
        }
        return sb.toString();
    }

    /**
     * The shell script for a find query with an index hint (an index name, a key document or its
     * JSON text); blank parts are left out.
     */
    public static String buildFindScript(String collectionName, String filter, String projection, String sort,
                                         int skip, int limit, Object hint, Collation collation) {
        // The hinted form never writes allowDiskUse. The hint is appended last, after skip and
        // limit.
        String script = buildFindScript(collectionName, filter, projection, sort, skip, limit, false, collation);
        String hintText = hintText(hint);
        return hintText == null ? script : script + ".hint(" + hintText + ")";
    }

    private static String hintText(Object hint) {
        if (hint == null) {
            return null;
        }
        if (hint instanceof BsonString) {
            // A BsonString is unwrapped to its text, so it is written as a quoted index name.
            hint = ((BsonString) hint).getValue();
        }
        if (hint instanceof BsonDocument) {
            hint = MongoUtils.toDocument((BsonDocument) hint);
        }
        if (hint instanceof Document) {
            // An empty key document means no hint.
            return ((Document) hint).isEmpty() ? null : formatJson(MongoUtils.toShellJson((Document) hint), 0);
        }
        String text = hint.toString().trim();
        if (text.isEmpty() || text.equals("{}")) {
            return null;
        }
        // Text starting with "{" is written as a key document. Other text is an index name, quoted
        // and escaped, so a_1 gives "a_1".
        return text.startsWith("{") ? formatJson(text, 0) : "\"" + escape(text) + "\"";
    }

    // ---------------------------------------------------------------- aggregate

    /** The shell script for an aggregation, with its options and hint. */
    public static String buildSpec(String collectionName, List pipeline, AggregationOptions options, BsonValue hint) {
        Document optionsDoc = options == null ? new Document() : MongoUtils.aggregationOptionsToDocument(options);
        // Null options and a null conversion both end as empty options.
        if (optionsDoc == null) {
            optionsDoc = new Document();
        }
        // A string hint is written as a name and a document hint as keys. Other BSON value kinds
        // are ignored.
        if (hint instanceof BsonString) {
            optionsDoc.put("hint", ((BsonString) hint).getValue());
        } else if (hint instanceof BsonDocument) {
            optionsDoc.put("hint", MongoUtils.toDocument((BsonDocument) hint));
        }
        return buildAggregate(collectionName, pipeline, optionsDoc);
    }

    /** The shell script for an aggregation with options and "let" variables. */
    public static String buildQueryString(String collectionName, List pipeline, AggregationOptions options,
                                          BsonValue variables) {
        Document optionsDoc = options == null ? new Document() : MongoUtils.aggregationOptionsToDocument(options);
        if (optionsDoc == null) {
            optionsDoc = new Document();
        }
        // An empty let document is left out.
        if (variables instanceof BsonDocument && !((BsonDocument) variables).isEmpty()) {
            optionsDoc.put("let", MongoUtils.toDocument((BsonDocument) variables));
        }
        return buildAggregate(collectionName, pipeline, optionsDoc);
    }

    private static String buildAggregate(String collectionName, List pipeline, Document options) {
        StringBuilder sb = new StringBuilder();
        sb.append("db.getCollection(\"").append(escape(collectionName)).append("\").aggregate(\n");
        sb.append(INDENT).append("[");
        boolean first = true;
        if (pipeline != null) {
            for (Object stage : pipeline) {
                // A separator is written before each stage after the first, so there is never a
                // trailing comma.
                sb.append(first ? "\n" : ",\n");
                sb.append(indentBlock(formatJson(stageJson(stage), 0), 2));
                first = false;
            }
        }
        // An empty or null pipeline gives "[]" on the same line as the bracket.
        sb.append(first ? "]" : "\n" + INDENT + "]");
        // Options are written as the second argument only when they are not empty.
        if (options != null && !options.isEmpty()) {
            sb.append(",\n").append(indentBlock(formatJson(MongoUtils.toShellJson(options), 0), 1));
        }
        sb.append("\n);");
        return sb.toString();
    }

    private static String stageJson(Object stage) {
        if (stage instanceof Document) {
            return MongoUtils.toShellJson((Document) stage);
        }
        if (stage instanceof BsonDocument) {
            return MongoUtils.toShellJson(MongoUtils.toDocument((BsonDocument) stage));
        }
        // Any other stage is written as its string form, so JSON text passes through unchanged.
        return String.valueOf(stage);
    }

    /** The aggregation options (and the explain output, when given) as indented JSON text. */
    public static String formatOptions(AggregationOptions options, BsonValue explanation) {
        StringBuilder sb = new StringBuilder();
        // Null options give "{}".
        Document doc = options == null ? null : MongoUtils.aggregationOptionsToDocument(options);
        sb.append(formatJson(doc == null ? "{}" : MongoUtils.toShellJson(doc), 0));
        // Only a document explanation is appended, after a blank line. Other values are ignored.
        if (explanation != null && explanation.isDocument()) {
            sb.append("\n\n").append(formatJson(explanation.asDocument().toJson(), 0));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- json text

    /**
     * Re-indents JSON (or shell JSON) text: one key or element a line, nested blocks indented by
     * four spaces, starting at the given level. Strings are copied as they are; empty objects and
     * arrays stay on one line. Text that is not JSON comes back with only its whitespace changed.
     */
    public static String formatJson(String json, int level) {
        if (json == null) {
            return "";
        }
        String text = json.trim();
        StringBuilder out = new StringBuilder();
        // A negative level counts as 0. The level affects only the lines after newlines; the first
        // line gets no indent, and callers add it with indentBlock.
        int depth = Math.max(0, level);
        boolean inString = false;
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                out.append(c);
                // The escaped character is copied with its backslash, so \" does not end the
                // string.
                if (c == '\\' && i + 1 < text.length()) {
                    out.append(text.charAt(++i));
                } else if (c == quote) {
                    inString = false;
                }
                continue;
            }
            switch (c) {
                case '"':
                case '\'':
                    inString = true;
                    quote = c;
                    out.append(c);
                    break;
                case '{':
                case '[': {
                    int next = nextNonSpace(text, i + 1);
                    char close = c == '{' ? '}' : ']';
                    // Whitespace between brackets is skipped, so "{ }" is written as "{}", and i
                    // moves to the closing bracket.
                    if (next < text.length() && text.charAt(next) == close) {
                        out.append(c).append(close);
                        i = next;
                    } else {
                        depth++;
                        out.append(c).append('\n').append(repeat(depth));
                    }
                    break;
                }
                case '}':
                case ']':
                    // Clamped, so unbalanced closers never give a negative depth.
                    depth = Math.max(0, depth - 1);
                    // Removes the indent written after an opening bracket or a trailing comma
                    // before the closer goes on its own line. For example, "[1,]" gives "[\n
                    // 1,\n]".
                    trimTrailingSpace(out);
                    out.append('\n').append(repeat(depth)).append(c);
                    break;
                case ',':
                    out.append(",\n").append(repeat(depth));
                    // Skips the whitespace after the comma. It is set one before the next
                    // character because the loop increments i.
                    i = nextNonSpace(text, i + 1) - 1;
                    break;
                case ':':
                    out.append(": ");
                    // Same skipping after a colon, so "a" : 1 becomes "a": 1.
                    i = nextNonSpace(text, i + 1) - 1;
                    break;
                default:
                    if (Character.isWhitespace(c)) {
                        // whitespace outside strings is rebuilt above; keep single spaces inside
                        // values such as ISODate("...") or new Date(...)
                        if (out.length() > 0 && !Character.isWhitespace(out.charAt(out.length() - 1))) {
                            int next = nextNonSpace(text, i + 1);
                            if (next < text.length() && ",:}]".indexOf(text.charAt(next)) < 0) {
                                out.append(' ');
                            }
                        }
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    private static int nextNonSpace(String text, int from) {
        int i = from;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        // Gives text.length() when only whitespace remains.
        return i;
    }

    private static void trimTrailingSpace(StringBuilder sb) {
        while (sb.length() > 0 && (sb.charAt(sb.length() - 1) == ' ' || sb.charAt(sb.length() - 1) == '\n')) {
            sb.setLength(sb.length() - 1);
        }
    }

    private static String repeat(int depth) {
        // A negative depth gives "".
        return INDENT.repeat(Math.max(0, depth));
    }

    private static String indentBlock(String text, int levels) {
        String prefix = repeat(levels);
        // Every line gets the prefix, including the first one.
        return prefix + text.replace("\n", "\n" + prefix);
    }

    private static boolean isBlankJson(String json) {
        if (json == null) {
            return true;
        }
        // Removes all whitespace, so "{ }" and "\n" both count as blank.
        String t = json.replaceAll("\\s", "");
        return t.isEmpty() || t.equals("{}");
    }

    private static String escape(String s) {
        // Backslashes are doubled first, so the ones added before quotes are not doubled again:
        // a"b gives a\"b. Null gives "".
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
