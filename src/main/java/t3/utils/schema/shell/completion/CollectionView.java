package t3.utils.schema.shell.completion;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.aggregation.AggregationStage;
import app.utils.FunctionElement;
import t3.utils.connman.version.ServerVersion;
import t3.utils.editor2.DocSection;

public class CollectionView {
    /**
     * Produces a document with a null link and exactly one DESCRIPTION section holding the given
     * text.
     */
    private static Document createDescription(String description) {
        return buildDocument(null, DocSection.DESCRIPTION, description);
    }

    // Expects a link followed by pairs of section type and text.
    private static Document buildDocument(Object... objects) {
        // Throws ArrayIndexOutOfBoundsException when called with no arguments. A null link is
        // accepted and stored as is.
        String link = (String) objects[0];
        List<Document> sections = new ArrayList<Document>();
        // Steps by two from index 1, so (null, DESCRIPTION, "x") yields one section. An even
        // argument count leaves a section type without text, and reading objects[i + 1] then
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 1; i < objects.length; i = i + 2) {
            // Arguments in the wrong order fail here or on the next cast with ClassCastException.
            DocSection docSection = (DocSection) objects[i];
            String text = (String) objects[i + 1];
            // The section type is stored as its toString() form, not as the enum value.
            Document sectionObject = new Document().append("type", docSection.toString()).append("value", text);
            sections.add(sectionObject);
        }
        return new Document().append("link", link).append("elements", sections);
    }

    /**
     * The operator name becomes the completion text, and its definition becomes a link-less
     * description.
     */
    private static FunctionElement fromOperator(AggregationStage operator) {
        return new FunctionElement(operator.getOperatorName(), "operator",
                createDescription(operator.getDefinition()));
    }

    /**
     * ImmutableList.of rejects null elements, and the resulting list cannot be modified.
     */
    public static final ImmutableList<FunctionElement> shellHelpers = ImmutableList.of(
            new FunctionElement("help", "shell-helper", ""),
            new FunctionElement("show ", "shell-helper", ""),
            new FunctionElement("it", "shell-helper", ""),
            new FunctionElement("exit", "shell-helper", ""),
            new FunctionElement("help admin", "shell-helper", ""),
            new FunctionElement("help connect", "shell-helper", ""),
            new FunctionElement("help keys", "shell-helper", ""),
            new FunctionElement("help misc", "shell-helper", ""),
            new FunctionElement("help mr", "shell-helper", ""),
            new FunctionElement("show databases", "shell-helper", ""),
            new FunctionElement("show dbs", "shell-helper", ""),
            new FunctionElement("show collections", "shell-helper", ""),
            new FunctionElement("show users", "shell-helper", "")
                    .withHandlers(null, ServerVersion.of(0, 3, 1)),
            new FunctionElement("show profile", "shell-helper", "")
                .withHandlers(null, ServerVersion.of(0, 3, 1)),
            new FunctionElement("show logs", "shell-helper", "")
                .withHandlers(null, ServerVersion.of(0, 3, 1)),
            new FunctionElement("show log", "shell-helper", "")
                .withHandlers(null, ServerVersion.of(0, 3, 1)),
            new FunctionElement("show roles", "shell-helper", ""),
            new FunctionElement("use <database-name>", "shell-helper", ""));

    public static final ImmutableList<FunctionElement> functionHelpers = ImmutableList.of(
            new FunctionElement("ObjectId", "function", "ObjectId(text?)"),
            new FunctionElement("BinData", "function", "BinData(type, base64)"),
            new FunctionElement("Date", "function", "Date(text?)"),
            new FunctionElement("DBRef", "function", "DBRef(ref, id, db?)"),
            new FunctionElement("Code", "function", "Code(script?)"),
            new FunctionElement("NumberInt", "function", "NumberInt(number?)"),
            new FunctionElement("NumberLong", "function", "NumberLong(number?)"),
            new FunctionElement("NumberDecimal", "function", "NumberDecimal(number?)")
                    .withHandlers(ServerVersion.of(3, 4, 0), null),
            new FunctionElement("Timestamp", "function", "Timestamp(time?, offset?)"),
            new FunctionElement("MinKey", "function", "MinKey()"),
            new FunctionElement("MaxKey", "function", "MaxKey()") ,
            new FunctionElement("convertShardKeyToHashed", "function", "convertShardKeyToHashed()")
                .withHandlers(ServerVersion.of(4, 0, 0), ServerVersion.of(1, 6, 1))
    );
}
