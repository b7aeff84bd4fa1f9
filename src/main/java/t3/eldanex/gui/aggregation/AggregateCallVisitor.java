/*
 * Turns aggregate calls parsed from a shell script into stage lists for an
 * AggregationQueryContext. As the evaluator walks the parse tree, visitFunctionCall handles each
 * call. It collects the pipeline and options, converts each stage object through toStage, merges
 * the disabled stages stored in a script variable via addDisabledStages, and hands the result to
 * the handler. Failures are not thrown but recorded on the handler as AggregationQueryException.
 * Separately, enterArrayLiteralExpression records candidate arrays in matchedStages, so
 * findAggregateCall and parseStages can recover a pipeline from a script without a recognised
 * call.
 */
package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.CollationOptionsComposite;
import app.eldanex.gui.index.util.CaseFirst;
import app.eldanex.gui.index.util.CollationValidator;
import app.utils.CollectionStats;
import app.utils.TextUtils2;
import app.utils.parser.tree.ExpressionSequenceContext;
import app.utils.parser.tree.ArrayLiteralExpressionContext;
import app.utils.parser.tree.ObjectLiteralExpressionContext;
import app.utils.parser.tree.LiteralExpressionContext;
import app.utils.parser.tree.NamedBinding;
import app.utils.parser.tree.ArgumentsExpressionContext;
import app.utils.parser.tree.ParseTreeUtils;
import app.utils.parser.tree.QueryEvaluator;

public class AggregateCallVisitor extends QueryEvaluator {
    /**
     * The handler supplies the script to the base evaluator and receives every aggregation and
     * error found by this visitor.
     */
    AggregateCallVisitor(AggregationQueryContext handler) {
        super(handler.script);
        this.handler = handler;
    }

    @Override
    protected void visitFunctionCall(
        ArgumentsExpressionContext node
    ) {
        // The callee text, e.g. "db.orders.aggregate", decides the path; a runCommand call is
        // skipped entirely and no error is recorded for it.
        var funcName = node.getValueNode().getText();
        if (funcName.equals("db.runCommand")) {
            Logger.warn("found a db.runCommand call(.) ignoring...");
            return;
        }
        // A missing collection name becomes "", so log messages, errors and the handler still
        // receive a string.
        String collectionName = TextUtils2.toStringOrEmpty(
            super.extractCollectionName(node, "aggregate")
        );
        try {
            // Three argument shapes are accepted: none (an empty pipeline), an array literal
            // optionally followed by an options object, or stage objects passed directly; any
            // other shape is rejected below.
            List<?> callArgs = expandCallArgs(node);
            List<ObjectLiteralExpressionContext> pipeline = null;
            Map<?, ?> options = Collections.emptyMap();
            if (callArgs.isEmpty()) { // empty
                Logger.debug("empty aggregate command");

                pipeline = Collections.emptyList();
            } else if (callArgs.get(0) instanceof ArrayLiteralExpressionContext) {
                Logger.debug("db.{0}.aggregate( [array], <possible options>)", collectionName);

                // Any second argument is taken as options; a non-object second argument surfaces
                // as the IllegalArgumentException thrown in the catch.
                boolean areAggregateOptionsFound = callArgs.size() > 1;

                if (areAggregateOptionsFound) {
                    try {
                        var optionsArg = (ObjectLiteralExpressionContext) callArgs.get(1);
                        // collation problems are reported without aborting the query
                        var optionsMap = parseObject(optionsArg);

                        // Options are unwrapped before validation, so string keys and string
                        // values are unescaped text rather than parse nodes.
                        options = unwrapMap(optionsMap);
                        // Collation problems go to the handler as separate errors, while the
                        // aggregation itself is still added.
                        validateCollation(options, collectionName);

                        Logger.debug("aggregate options found");
                    }
                    catch (ClassCastException ex) {
                        throw new IllegalArgumentException("2nd argument (options) should be an object literal", ex);
                    }
                }

                List<?> arrayElements = expandElements((ArrayLiteralExpressionContext) callArgs.get(0));

                try {
                    // Every element must be an object literal; a single other element, such as a
                    // number, fails the whole call.
                    pipeline = arrayElements.stream()
                        .map(ObjectLiteralExpressionContext.class::cast)
                        .collect(Collectors.toList());
                } catch (ClassCastException cex) { // some elements of the array didn't parse into an object
                    throw new IllegalArgumentException("all stages must be object literals", cex);
                }

                // A third or later argument is only logged; the pipeline and options are still
                // used.
                if (callArgs.size() > 2) {
                    Logger.warn("db.{0}.aggregate([stages], {options}, more args): extra args ignored", collectionName);
                }
            } else if (callArgs.stream().allMatch(arg -> arg instanceof ObjectLiteralExpressionContext)) {
                Logger.debug("db.{0}.aggregate({stage 1 obj}, {stage 2 obj}...", collectionName);

                // In the direct form, e.g. aggregate({$match:{}}, {$limit:5}), every argument is a
                // stage and no options are read.
                pipeline = callArgs.stream()
                    .map(ObjectLiteralExpressionContext.class::cast)
                    .collect(Collectors.toList());

            } else {
                throw new IllegalArgumentException("invalid aggregate call signature, wrong arguments");
            }

            if (pipeline == null) {
                throw new NullPointerException("no stages found");
            }
            // Stages from the call are marked enabled. addDisabledStages then inserts disabled
            // ones into this same list, so it must run before the list is handed to the handler.
            List<CollectionStats> stages = pipeline.stream()
                .map(stageObj -> toStage(stageObj, true))
                .collect(Collectors.toList());

            addDisabledStages(stages);

            handler.addAggregation(
                collectionName,
                stages,
                convertMap(options)
            );
        } catch (Exception e) {
            // Any exception from casting, parsing, toStage or addDisabledStages is recorded
            // against the collection name instead of propagating, so the walk goes on to later
            // calls.
            handler.addError(new AggregationQueryException(handler, collectionName, e));
        }
    }

    @Override
    public void enterArrayLiteralExpression(ArrayLiteralExpressionContext ctx) {
        super.enterArrayLiteralExpression(ctx);

        // Only arrays whose parent is an expression sequence are considered, and of those only
        // arrays at parse-tree depth 7 are kept.
        if (ctx.getParent() instanceof ExpressionSequenceContext) {
            // only arrays nested at the depth of an aggregate argument count
            if (ParseTreeUtils.getDepth(ctx) != 7) {
                return;
            }
            // Arrays are kept in visit order; findAggregateCall later returns the first one that
            // contains an object.
            this.matchedStages.add(ctx);
        }
    }

    /**
     * Does the array-to-stage conversion of visitFunctionCall for one array literal, including the
     * disabled-stage merge, but logs and returns null on failure instead of recording an error.
     */
    protected List parseStages(ArrayLiteralExpressionContext ctx) {
        List<ObjectLiteralExpressionContext> pipeline = null;
        try {
            List<?> arrayElements = expandElements(ctx);

            try {
                pipeline = arrayElements.stream()
                    .map(ObjectLiteralExpressionContext.class::cast)
                    .collect(Collectors.toList());
            } catch (ClassCastException cex) { // some elements of the array didn't parse into an object
                throw new IllegalArgumentException("all stages must be object literals", cex);
            }

            if (pipeline == null) {
                throw new NullPointerException("no stages found");
            }
            List<CollectionStats> stages = pipeline.stream()
                .map(stageObj -> toStage(stageObj, true))
                .collect(Collectors.toList());

            addDisabledStages(stages);

            return stages;
        } catch (Exception e) {
            Logger.warn("Unable to parse aggregation query: ", e);

            return null;
        }
    }

    /**
     * Variable values are searched before the recorded arrays, so an array assigned to a variable
     * wins. Within each source the first array containing an object is returned, and null when
     * none does.
     */
    protected ArrayLiteralExpressionContext findAggregateCall() {
        if (MapUtils.isNotEmpty(variables)) {
            for (var value : variables.values()) {
                if (!(value instanceof ArrayLiteralExpressionContext)) {
                    continue;
                }

                var arrayLit = (ArrayLiteralExpressionContext) value;
                if (containsObject(arrayLit)) {
                    return arrayLit;
                }
            }
        }
        if (CollectionUtils.isNotEmpty(matchedStages)) {
            for (var ctx : (List<ArrayLiteralExpressionContext>) matchedStages) {
                if (containsObject(ctx)) {
                    return ctx;
                }
            }
        }

        return null;
    }

    /**
     * Rebuilds a parsed object map recursively in insertion order. String keys are unescaped,
     * nested maps are rebuilt the same way, and string literal nodes become their unescaped text.
     * Other values, such as number literals, stay parse nodes.
     */
    private Map unwrapMap(Map map) {
        Map result = new LinkedHashMap();
        for (var entry : (Set<Map.Entry>) map.entrySet()) {
            var key = entry.getKey();
            if (key instanceof String) {
                key = unescapeString((String) key);
            }

            var val = entry.getValue();
            if (val instanceof Map) {
                val = unwrapMap((Map) val);
            } else if (val instanceof LiteralExpressionContext) {
                var ctx = (LiteralExpressionContext) val;
                if (ctx.getLiteral().getStringToken() != null) {
                    val = unescapeString(ctx.getLiteral().getStringToken().getText());
                }
            }
            result.put(key, val);
        }

        return result;
    }

    /**
     * Unescaping runs only when unquote shortened the text: a bare key like allowDiskUse comes
     * back unchanged, while a quoted "a\tb" has its escape turned into a tab.
     */
    private String unescapeString(String value) {
        var result = unquote(value);
        if (result.length() < value.length()) { // quotes were stripped
            result = StringEscapeUtils.unescapeEcmaScript(result);
        }

        return result;
    }

    /**
     * A stage object must hold exactly one binding, e.g. {$match: {...}}; both {} and {$match: {},
     * $limit: 1} throw. The binding's text is unquoted and its name passed through normalizeIndent
     * before both go into the entry.
     */
    protected CollectionStats toStage(ObjectLiteralExpressionContext ctx, boolean enabled) {
        List<NamedBinding> aggBindings = ParseTreeUtils.getAccessorBindings(
            ctx, source
        );
        if (aggBindings.size() != 1) {
            throw new IllegalStateException("all stages should have exactly one element");
        }
        NamedBinding aggOp = aggBindings.get(0);

        CollectionStats stats = new CollectionStats(
            unquote(aggOp.text),
            AggregationQueryContext.normalizeIndent(aggOp.name),
            enabled
        );

        return stats;
    }

    /**
     * Reads the first non-null variable named in DISABLED_STAGE_KEYS and splices the stage objects
     * it lists into stages. When no such variable exists, the list is left untouched.
     */
    protected void addDisabledStages(List stages) {
        Optional<? extends ParserRuleContext> pipelinesVar = AggregationQueryContext.DISABLED_STAGE_KEYS.stream()
            .map(this::lookupVariable)
            .filter(Objects::nonNull)
            .findAny();
        if (!pipelinesVar.isPresent()) {
            return;
        }

        ParserRuleContext pipelines = pipelinesVar.get();
        // A value that is not an array literal is logged and ignored rather than reported as an
        // error.
        if (!(pipelines instanceof ArrayLiteralExpressionContext)) {
            Logger.debug("{0} is expected to be of type ArrayLiteralExpressionContext but is {1} Ignoring...\n{2}",
                "__3tsoftwarelabs_disabled_aggregation_stages",
                pipelines.getClass(),
                ParseTreeUtils.getSourceText(pipelines, source)
            );

            return;
        }

        ((List<Object>) expandElements(
            (ArrayLiteralExpressionContext) pipelines
        )).stream()
            .filter(ObjectLiteralExpressionContext.class::isInstance)
            .map(ObjectLiteralExpressionContext.class::cast)
            .map(stageObj -> {
                // Each entry becomes a map from binding text to operand, e.g. {stage: 2, source:
                // {$limit: 5}}; Collectors.toMap throws on a repeated key, which aborts the merge.
                var accessorBindings = ParseTreeUtils.getAccessorBindings(
                    stageObj, source
                );
                Map<String, ParserRuleContext> map = accessorBindings.stream().collect(
                    Collectors.toMap(binding -> binding.text, binding -> binding.context.getOperand())
                );

                Logger.debug("Parsing disabled stage: {0}", ParseTreeUtils.getSourceText(map.get("source"), source));

                return map;
            })
            .filter(map -> map.containsKey("stage"))
            .filter(map -> map.get("source") instanceof ObjectLiteralExpressionContext)
            .forEach(map -> {
                try {
                    // The stored stage number is 1-based and is clamped into [0, size]. With two
                    // enabled stages, stage 2 inserts at index 1, stage 0 at index 0, and stage 9
                    // at index 2, which appends. Entries are handled in array order, and each
                    // insertion shifts later positions. Entries without a stage key, or whose
                    // source is not an object literal, were dropped by the filters above; a
                    // non-numeric stage is logged and skipped.
                    int stageIndex = Math.max(Integer.parseInt(ParseTreeUtils.getSourceText(map.get("stage"), source)) - 1, 0);
                    stages.add(
                        Math.min(stages.size(), stageIndex),
                        toStage((ObjectLiteralExpressionContext) map.get("source"), false)
                    );
                } catch (NumberFormatException e) {
                    Logger.debug("Error while parsing disabled stages, 'index' is not a parsable integer {0}", e);
                }
            });
    }

    /**
     * Checks collation options after converting them through convertMap: the boolean flags,
     * membership of locale in CollationValidator.LOCALES, an integer strength, and a caseFirst
     * string accepted by CaseFirst. Each problem adds its own error to the handler, so one call
     * can report several, and none of them is thrown.
     */
    private void validateCollation(
        Map options,
        String collectionName
    ) {
        if (options.containsKey("collation")) {
            var bsonVal = convertMap(options);
            HashMap collation = (HashMap) bsonVal.get("collation");
            // For example caseLevel: "true" (a string) is reported, while caseLevel: true passes.
            Stream.of("normalization", "caseLevel", "numericOrdering", "backwards")
                .forEach(key -> {
                    if (collation.containsKey(key) && !(collation.get(key) instanceof Boolean)) {
                        handler.addError(new AggregationQueryException(
                            handler, collectionName, new IllegalArgumentException("Wrong collation option type for `" + key + "`. Was: " + collation
                                .get(key)
                                .getClass()
                                .getSimpleName() + ", expected: Boolean.")));
                    }
                });
            if (collation.containsKey("locale")) {
                // The locale's string form goes through stripQuotes before the lookup in the
                // supported values.
                String locale = CollationOptionsComposite.stripQuotes(collation.get("locale")
                    .toString());
                if (!CollationValidator.LOCALES.containsValue(locale)) {
                    handler.addError(new AggregationQueryException(
                            handler, collectionName,  new IllegalArgumentException("Unsupported locale in collation options. (" + collation.get(
                                "locale"))));
                }
            }
            if (collation.containsKey("strength") && !(collation.get("strength") instanceof Integer)) {
                handler.addError(new AggregationQueryException(
                        handler, collectionName,  new IllegalArgumentException("Wrong collation option type. Was: " + collation
                            .get("strength")
                            .getClass()
                            .getSimpleName() + ", expected: Integer.")));
            }
            // A non-string caseFirst and an unrecognised string produce the same message.
            if (collation.containsKey("caseFirst")) {
                if (collation.get("caseFirst") instanceof String) {
                    if (!CaseFirst.hasCaseFirst((String) collation.get("caseFirst"))) {
                        handler.addError(new AggregationQueryException(
                                handler, collectionName,  new IllegalArgumentException("Illegal argument for caseFirst collation option. Was: " + collation
                                    .get("caseFirst") + ", expected: upper|lower|off.")));
                    }
                } else {
                    handler.addError(new AggregationQueryException(
                            handler, collectionName,  new IllegalArgumentException("Illegal argument for caseFirst collation option. Was: " + collation
                                .get("caseFirst") + ", expected: upper|lower|off.")));
                }
            }
        }
    }

    /**
     * Filled by enterArrayLiteralExpression during the walk and read by findAggregateCall.
     */
    List matchedStages = new ArrayList();
    /**
     * Receives every aggregation and error this visitor produces.
     */
    final AggregationQueryContext handler;
}
