/*
 * Renders an aggregation pipeline as shell script text. Disabled stages come first, as an array
 * assigned to __3tsoftwarelabs_disabled_aggregation_stages with each entry shaped {stage: n,
 * source: {...}}, the shape AggregateCallVisitor.addDisabledStages reads back. Enabled stages then
 * form the array argument of a db.getCollection(...).aggregate(...) call, followed by an options
 * object and a closing banner comment. Each stage and option is a PipelinePrinter lambda that
 * ScriptWriter runs inside writeBlock and writeJoined, which supply the nesting and separators.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.model.Collation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.ConversionException;
import app.utils.DocLinks;
import app.utils.MongoUtils;
import app.utils.TextUtils;

public class PipelineScriptGenerator {

    /**
     * For a collection orders with one enabled $match stage, the result reads
     * db.getCollection("orders").aggregate( then a "// Pipeline" comment, an array holding a "//
     * Stage" comment and the {$match: ...} object, a comma, a "// Options" comment with its
     * object, and the banner, closed by ");".
     */
    public static String generateScript(AggregationPipeline pipeline) {
        StringBuilder sb = new StringBuilder();
        ScriptWriter sw = new ScriptWriter(sb);

        // Both lists keep pipeline order, so the stage numbers printed in comments follow the
        // editor's order.
        List<StageEntry> excludedStages = pipeline.getStages()
            .stream()
            .filter(s -> !s.isEnabled())
            .collect(Collectors.toList());


        // With no disabled stages the variable is left out entirely, so a reparsed script gives
        // addDisabledStages nothing to merge.
        if (!excludedStages.isEmpty()) {
            sw.append("// Stages that have been excluded from the aggregation pipeline query").newLine();
            sw.append("__3tsoftwarelabs_disabled_aggregation_stages");
            sw.append(" = ").writeBlock("[", innerBlock -> {
                List<PipelinePrinter> stageLines = excludedStages.stream()
                    .map(PipelineScriptGenerator::excludedStageLine)
                    .collect(Collectors.toList());
                // Stage objects are joined with a comma followed by a blank line.
                innerBlock
                    .newLine()
                    .writeJoined(stageLines, el -> el.append(",").newLine().newLine());
            }, "]")
                .newLine()
                .newLine();
        }

        List<StageEntry> includedStages = pipeline.getStages()
            .stream()
            .filter(StageEntry::isEnabled)
            .collect(Collectors.toList());
        // The collection name is quote-escaped, so a name containing a double quote still gives a
        // valid string literal.
        sw.append("db.getCollection(\"" + TextUtils.escapeQuotes(pipeline.getCollectionName()) + "\")");
        sw.append(".aggregate")
            .writeBlock(
                "(",
                b -> {
                    b.newLine();

                    // An empty enabled list is written as "[ ]", which AggregateCallVisitor reads
                    // back as an empty pipeline.
                    if (includedStages.isEmpty()) {
                        b.append("[ ]");
                    } else {
                        b.append("// Pipeline").newLine();

                        b.writeBlock(
                            "[",
                            innerBlock -> {
                                List<PipelinePrinter> stageLines = includedStages.stream()
                                    .map(PipelineScriptGenerator::stageLine)
                                    .collect(Collectors.toList());
                                innerBlock.writeJoined(stageLines, el -> el.append(",").newLine().newLine());
                            },
                            "]"
                        );
                    }

                    // The comma and the options block are written even when buildOptions returns
                    // nothing, so the call always has two arguments.
                    b.append(",").newLine().newLine();

                    b.append("// Options").newLine();

                    b.writeBlock(
                        "{",
                        innerBlock -> {
                            List<PipelinePrinter> options = buildOptions(pipeline);
                            innerBlock.writeJoined(options, el -> el.append(",").newLine().newLine());
                        },
                        "}"
                    );

                    // The banner with the home page link closes the argument list, after the
                    // options block.
                    String tlsMessage = "// Created with Studio 3T, the IDE for MongoDB - " + DocLinks.homePage;
                    b.newLine().newLine().append(tlsMessage).newLine();
                },
                ");"
            );

        return sb.toString();
    }

    /**
     * Emits options only for allowDiskUse, collation and hint, in that order; any other key in the
     * options map is dropped. When none of the three is present, the list is empty.
     */
    private static List<PipelinePrinter> buildOptions(AggregationPipeline pipeline) {
        var options = new ArrayList<PipelinePrinter>();

        if (!pipeline.getOptions().containsKey("allowDiskUse") && !pipeline.getOptions().containsKey("collation") && !pipeline.getOptions().containsKey("hint")) {
            return options;
        }


        if (pipeline.getOptions().containsKey("allowDiskUse")) {
            options.add(sw -> {
                sw
                    .append("allowDiskUse")
                    .append(": ")
                    .append(pipeline.getOptions().get("allowDiskUse"));
            });
        }

        if (pipeline.getOptions().containsKey("collation")) {
            options.add(
                sw -> {
                    sw
                        .append("collation")
                        .append(": ")
                        .writeBlock("{", innerBlock -> {
                            // The collation map is turned into a driver Collation through
                            // MongoUtils.toCollation, and each non-null field is written with
                            // strings quoted and strength as its integer, e.g. locale: "fr",
                            // strength: 2, numericOrdering: true.
                            Collation collationOptions = null;
                            try {
                                collationOptions = MongoUtils.toCollation(new Document((Map) pipeline.getOptions().get("collation")));
                            } catch (ConversionException e) {
                                Logger.error("[Aggregation Editor] Unexpected error when parsing collation options from CollationOptionsComposite.");
                            }
                            List<String> optionsList = new ArrayList<>();
                            Optional.ofNullable(collationOptions.getLocale())
                                .ifPresent(locale -> optionsList.add("locale: \"" + locale + "\""));
                            Optional.ofNullable(collationOptions.getStrength())
                                .ifPresent(strength -> optionsList.add("strength: " + strength.getIntRepresentation()));
                            Optional.ofNullable(collationOptions.getCaseLevel())
                                .ifPresent(caseLevel -> optionsList.add("caseLevel: " + caseLevel));
                            Optional.ofNullable(collationOptions.getCaseFirst())
                                .ifPresent(caseFirst -> optionsList.add("caseFirst: \"" + caseFirst.getValue() + "\""));
                            Optional.ofNullable(collationOptions.getNumericOrdering())
                                .ifPresent(numericOrdering -> optionsList.add("numericOrdering: " + numericOrdering));
                            Optional.ofNullable(collationOptions.getAlternate())
                                .ifPresent(alternate -> optionsList.add("alternate: \"" + alternate.getValue() + "\""));
                            Optional.ofNullable(collationOptions.getMaxVariable())
                                .ifPresent(maxVariable -> optionsList.add("maxVariable: \"" + maxVariable.getValue() + "\""));
                            Optional.ofNullable(collationOptions.getBackwards())
                                .ifPresent(backwards -> optionsList.add("backwards: " + backwards));
                            Optional.ofNullable(collationOptions.getNormalization())
                                .ifPresent(normalization -> optionsList.add("normalization: " + normalization));
                            // Collation fields are separated by a comma and a single newline,
                            // tighter than the blank line used between top-level options.
                            innerBlock
                                .writeJoined(
                                    optionsList.stream().map(PipelinePrinter::forText).collect(Collectors.toList()),
                                    opt -> opt.append(",").newLine()
                                );
                        }, "}");
                }
            );
        }

        if (pipeline.getOptions().containsKey("hint")) {
            // A string hint is written quoted, e.g. "idx_1", and a document hint as JSON, e.g.
            // {"a": 1}; any other converted type produces no hint line.
            var hint = MongoUtils.toBsonHint(pipeline.getOptions().get("hint"));
            String hintString;
            if (hint instanceof org.bson.BsonString) {
                hintString = String.format("\"%s\"", ((org.bson.BsonString)hint).getValue());
            } else if (hint instanceof org.bson.BsonDocument) {
                hintString = ((org.bson.BsonDocument)hint).toJson();
            } else {
                hintString = null;
            }
            if (hintString != null) {
                options.add(
                    sw -> sw
                        .append("hint: ")
                        .append(hintString)
                );
            }
        }

        return options;
    }

    /**
     * A disabled stage becomes an object holding a "// Stage 3 - excluded" comment, stage: 3 and
     * source: {operator: body}. addDisabledStages later reads that stage number as a 1-based
     * insert position.
     */
    private static PipelinePrinter excludedStageLine(StageEntry stage) {
        return sw -> {
            sw
                .writeBlock(
                    "{",
                    innerBlock -> {
                        innerBlock.append("// Stage ")
                            .append(stage.stageNumber)
                            .append(" - excluded")
                            .newLine();
                        innerBlock.append("stage")
                            .append(": ")
                            .append(stage.stageNumber)
                            .append(",  ")
                            .append("source")
                            .append(": ");
                        innerBlock
                            .writeBlock("{", o -> {
                                o.append(stage.getOperator());
                                o.append(": ");
                                appendStageBody(o, stage);
                            }, "}");
                    },
                    "}"
                );
        };
    }

    /**
     * An enabled stage becomes a "// Stage n" comment followed by its {operator: body} object.
     */
    private static PipelinePrinter stageLine(StageEntry stage) {
        return sw -> {
            sw.append("// Stage ")
                .append(stage.stageNumber)
                .newLine();
            sw.writeBlock(
                "{",
                innerBlock -> {
                    innerBlock.append(stage.getOperator());
                    innerBlock.append(": ");
                    appendStageBody(innerBlock, stage);
                },
                "}"
            );
        };
    }

    /**
     * The body is the labels of the stage's bindings, one per line. A non-null stage name is
     * prepended as a "// _NAME: ..." line, so in the script the name exists only as a comment.
     */
    private static void appendStageBody(ScriptWriter innerBlock, StageEntry stage) {
        List<String> lines = ((List<StageBinding>) stage.getLines()).stream().map(l -> l.label).collect(Collectors.toList());
        if (stage.getStageName() != null) {
            lines.add(0, "// _NAME: " + stage.getStageName());
        }
        innerBlock.writeJoined(lines.stream().map(PipelinePrinter::forText).collect(Collectors.toList()), ScriptWriter::newLine);
    }
}
