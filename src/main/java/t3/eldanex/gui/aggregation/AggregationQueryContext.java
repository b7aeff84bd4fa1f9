/*
 * Parses a shell aggregation script into exactly one pipeline and turns it into an executable
 * aggregate query. parseScript walks the parse tree with a visitor built around this context.
 * Syntax errors are read back from the visitor, while pipelines and errors collect in this
 * object's lists through addAggregation and addError. parseAggregation checks those results in a
 * fixed order and returns the single pipeline. createQuery builds on it, converting each enabled
 * stage's text to a document and copying the allowDiskUse, collation and hint options.
 * normalizeIndent is a separate static helper that strips shared leading indentation.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.CollectionStats;
import app.utils.MongoUtils;
import app.utils.TextUtils2;
import app.utils.document.ObjectField;
import t3.utils.datefilter.JsonKeyUnquoter;
import t3.utils.datefilter.ParseException2;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.extjson.writers.WriterFactory;
import app.utils.parser.tree.ExprParser;
import app.utils.parser.tree.ArrayLiteralExpressionContext;
import app.utils.parser.tree.FunctionContext;

public class AggregationQueryContext {

    final String script;
    private final String databaseName;
    private final AggregateCallVisitor visitor;
    protected final int stageLimit = 7;

    /**
     * Filled during parsing. parseAggregation accepts exactly one entry here.
     */
    private List<AggregationPipeline> aggregations = new ArrayList<>();
    private List<AggregationQueryException> errors = new ArrayList<>();

    public static final String DISABLED_STAGES_KEY = "__3tsoftwarelabs_disabled_aggregation_stages";

    public AggregationQueryContext(String script) {
        this(script, "");
    }

    public AggregationQueryContext(String script, String databaseName) {
        this.script = script;
        this.databaseName = databaseName;

        visitor = new AggregateCallVisitor(this);
    }

    public void parseScript() {
        ExprParser parser = new ExprParser(script);
        FunctionContext root = parser.getParser();

        // Walks the whole program tree. The results end up in the visitor and in this context's
        // lists, and parseAggregation reads them afterwards.
        ParseTreeWalker.DEFAULT.walk(visitor, root.program());
    }

    private List<String> getSyntaxErrors() {
        return visitor.getErrors();
    }

    /**
     * Unmodifiable list of both keys that can mark disabled stages, with DISABLED_STAGES_KEY
     * first.
     */
    static final List<String> DISABLED_STAGE_KEYS = Collections.unmodifiableList(Arrays.asList(DISABLED_STAGES_KEY, "__3t_MongoChef_disabled_aggregation_stages"));

    public static final String STAGE_KEY = "stage";
    public static final String SOURCE_KEY = "source";

    /**
     * Records the error so that parseAggregation can throw it later, and logs it at debug level.
     * Parsing itself goes on.
     */
    final void addError(AggregationQueryException e) {
        errors.add(e);
        Logger.debug(e);
    }

    /**
     * Matches a line that has leading whitespace followed by at least one non-space character,
     * with group 1 as the indent. Blank and unindented lines don't match.
     */
    private static Pattern INDENT_PATTERN = Pattern.compile("(\\s+)[^\\s].*");

    /**
     * Trims the script and turns each tab into four spaces. It then finds the smallest indent
     * among the indented lines and removes up to that many leading whitespace characters from
     * every line. Example: "a\n      b\n    c" gives a minimum of 4 and returns "a\n  b\nc". The
     * trimmed first line has no indent, so it never sets the minimum.
     */
    static String normalizeIndent(String script) {
        List<String> lines = Arrays.asList(script.trim().split("\\n")).stream().map(
                line -> line.replace("\t", "    "))
                .collect(Collectors.toList());

        AtomicBoolean indented = new AtomicBoolean(false);
        AtomicInteger min = new AtomicInteger(Integer.MAX_VALUE);
        lines.forEach(line -> {
            final Matcher m = INDENT_PATTERN.matcher(line);
            if (m.matches()) {
                indented.set(true);
                min.set(Math.min(min.get(), TextUtils2.toStringOrNull(m.group(1)).length()));
            }
        });

        // With no indented line, min stays at Integer.MAX_VALUE, and the strip step is skipped.
        if (indented.get()) {
            lines = lines.stream().map(line -> line.replaceFirst("^\\s{0," + min.get() + "}", "")).collect(Collectors.toList());
        }
        return String.join("\n", lines);
    }

    /**
     * Turns raw stage specs into StageEntry objects numbered from 1 and appends one pipeline to
     * the list. Each spec's second field must be a String and its third a Boolean, or the casts
     * fail.
     */
    final void addAggregation(String collectionName, List<CollectionStats> stages, Map options) {
        List<StageEntry> stageEntries = new ArrayList<>(stages.size());
        for (int i = 0; i < stages.size(); ++i) {
            final CollectionStats spec = stages.get(i);
            String stageBody = (String) spec.second;

            String optionalName = null;
            // A leading "// _NAME: " line names the stage: "// _NAME: Match\n{...}" yields the
            // name "Match" and the body "{...}". A one-line body keeps all its text and gets no
            // name.
            if (stageBody.startsWith("// _NAME: ")) {
                final String[] parts = stageBody.split("\n", 2);
                if (parts.length == 2) {
                    optionalName = parts[0].substring(parts[0].indexOf(':') + 1).trim();
                    stageBody = parts[1];
                }
            }

            stageEntries.add(StageEntry.create(i + 1, (String) spec.first, stageBody, false, (Boolean) spec.third, false, optionalName));
        }

        aggregations.add(new AggregationPipeline(collectionName, stageEntries, options));
    }

    /**
     * Tries to parse the captured aggregations. Fails if no aggregation or more than one was found, or if syntax or
     * other errors occurred.
     *
     * @return an aggregation query
     * @throws Exception if the aggregation cannot be parsed
     */
    public AggregationPipeline parseAggregation() throws Exception {
        // there can be not more than one aggregation per script
        parseScript();
        Logger.debug("Aggregate script parsing finished:\nSyntax errors: {0}\nAggr errors: {1}\nAggrs: {2}", getSyntaxErrors(), errors, aggregations);

        // Checks run in this order: syntax errors, then recorded errors, then the number of
        // pipelines found.
        if (!getSyntaxErrors().isEmpty()) {
            throw new Exception("Syntax errors on script:\n" + String.join("\n", getSyntaxErrors()));
        } else {
            if (!errors.isEmpty()) {
                // A single error is rethrown as itself, so callers see its own type. Several
                // errors are joined into one message, with the first as the cause.
                if (errors.size() == 1) {
                    throw errors.get(0);
                } else {
                    String exceptionString = String.join("\n", errors.stream().map(AggregationQueryException::getMessage).collect(Collectors.toList()));
                    throw new Exception("Multiple errors:\n" + exceptionString, errors.get(0));
                }
            } else {
                // When no pipeline was recorded, the code falls back to the array literal the
                // visitor finds and parses its stages. They are registered under a placeholder
                // collection name with empty options.
                if (aggregations.isEmpty()) {
                    boolean stagesPresent = false;
                    try {
                        final ArrayLiteralExpressionContext aggregateCall = visitor.findAggregateCall();
                        List<CollectionStats> stages = null;
                        if (null != aggregateCall) {
                            stages = visitor.parseStages(aggregateCall);
                            if (null != stages && stages.size() > 0) {
                                addAggregation("__default_collection__", stages, Collections.emptyMap());
                                stagesPresent = true;
                            }
                        }
                    } catch (Exception e) {
                        // A failure in the fallback is only logged. It then surfaces as the
                        // IllegalStateException below.
                        Logger.warn("Unable to parse variable as aggregation pipeline", e);
                    }
                    if (!stagesPresent) {
                        throw new IllegalStateException("Script does not contain a valid aggregation query");
                    }
                } else if (aggregations.size() > 1) {
                    throw new IllegalStateException("Script should contain only one aggregation query");
                }
            }
        }

        // Reached only when exactly one pipeline exists.
        return aggregations.get(0);
    }

    public AggregateQuery createQuery() throws Exception {
        // Strict parsing is the default.
        return createQuery(true);
    }

    /**
     * Builds the query for the database given at construction and the pipeline's collection.
     * Disabled stages are skipped, so the query can hold fewer stages than the pipeline.
     */
    public AggregateQuery createQuery(boolean strict) throws Exception {
        AggregationPipeline aggr = parseAggregation();

        AggregateQuery result = AggregateQuery.create(databaseName, aggr.getCollectionName());

        ExtendedJsonParser extendedJsonParser = new ExtendedJsonParser();
        for (StageEntry stage : aggr.getStages()) {
            try {
                if (stage.isEnabled()) {
                    FormatterContext fc = WriterFactory.defaultSerializers();

                    // The stage text is wrapped as the value of a field named spec, with newlines
                    // around it, so a body that is one JSON value parses as a document. The parser
                    // also returns a set of strings, which later serves as the keys to unquote.
                    Pair<Set<String>, ObjectField> stageSpec =
                            extendedJsonParser.parseWithHashtags("{spec:\n" + stage.getSpecification() + "\n}", false, strict);
                    Document docParsed = DocumentConverter.toDocument(stageSpec.getValue());

                    // The stage is added as JSON text with those keys unquoted only when all of
                    // these hold: the mode is non-strict, spec is a non-empty document and the set
                    // is non-empty. In every other case the parsed value itself is added.
                    if (!strict && null != docParsed.get("spec") && docParsed.get("spec") instanceof Document && !MongoUtils.toShellJson((Document) docParsed.get("spec")).isEmpty() && CollectionUtils.isNotEmpty(stageSpec.getFirst())) {
                        String stageJson = fc.toJsonString(docParsed.get("spec"));
                        stageJson = JsonKeyUnquoter.unquoteKeys(stageJson, stageSpec.getFirst());
                        result.addStage(stage.getOperator(), stageJson);
                    } else {
                        result.addStage(stage.getOperator(), docParsed.get("spec"));
                    }
                }
            } catch (ParseException2 e) {
                // a stage that fails to parse stops the query from being built
                throw e;
            }
        }

        // Each option is applied only when its key is present in the map.
        Map options = aggr.getOptions();
        AggregationOptions.Builder optionsBuilder = AggregationOptions.builder();
        if (options.containsKey("allowDiskUse")) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so any other value,
            // including an empty one, turns allowDiskUse off.
            optionsBuilder.allowDiskUse(Boolean.parseBoolean(TextUtils2.toStringOrEmpty(options.get("allowDiskUse"))));
        }
        if (options.containsKey("collation")) {
            // The collation value must be a Map. It is wrapped in a Document before conversion.
            optionsBuilder.collation(MongoUtils.toCollation(new Document((Map) options.get("collation"))));
        }
        // The built options are set first, and the hint is then stored on the query separately.
        result.setOptions(optionsBuilder.build());
        if (options.containsKey("hint")) {
            result.setHint(MongoUtils.toBsonHint(options.get("hint")));
        }

        return result;
    }

    public AggregateCallVisitor getVisitor() {
        return visitor;
    }

}
