/*
 * Builds a MongoDB query document that selects the documents where a node of an analysis tree is
 * present, using the node's ancestry to form a dotted field path. buildFilter walks that ancestry,
 * adds each ExampleValue segment to the path, collects extra array-shape conditions on the way,
 * and emits a type or existence test at the last node. That test is joined with the extra
 * conditions and, when the AnalysisResult's metadata is a non-empty Document, with that document
 * under $and. The class keeps no state; all work is done by static methods.
 */
package app.analysis.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.analysis.condition.FilterCondition;
import app.chart.data.AnalysisResult;
import app.chart.data.DataNode;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.chart.data.NumericNode;
import app.utils.MongoUtils;
import app.utils.document.FieldType;

public class MongoFilterBuilder {

    private MongoFilterBuilder() {
    }

    /**
     * Matches any array value at the path. $size 0 selects empty arrays and $elemMatch with
     * $exists selects arrays holding at least one element; neither operator matches a value that
     * is not an array.
     */
    private static Document arrayEmptyOrMatch(String path) {
        Document exists = new Document("$exists", true);
        Document elemMatch = new Document(path, new Document("$elemMatch", exists));
        Document emptyArray = new Document(path, new Document("$size", 0));
        List values = new ArrayList();
        values.add(emptyArray);
        values.add(elemMatch);
        return new Document("$or", values);
    }

    /**
     * Works like arrayEmptyOrMatch, except that the non-empty case is tested by the first element
     * existing at "path.0" rather than by $elemMatch.
     */
    private static Document arrayEmptyOrIndexed(String path) {
        Document exists = new Document("$exists", true);
        Document firstElement = new Document(path + ".0", exists);
        Document emptyArray = new Document(path, new Document("$size", 0));
        List values = new ArrayList();
        values.add(emptyArray);
        values.add(firstElement);
        return new Document("$or", values);
    }

    /**
     * Returns null for a null node or when the element type summary checks fail. An array-typed
     * FieldNode leaf with no nearest container leaves the filter null until the final wrapping. A
     * present relop must hold a FilterCondition, whose filter for the final path joins the leaf's
     * type conditions. Example: if the ancestry after its first two entries is "address", "city"
     * and a non-numeric FieldNode, the path becomes "address.city". The result is then an $and of
     * a $type test on that path and a $not/$elemMatch test that excludes non-empty arrays.
     */
    public static Document buildFilter(AnalysisResult ctx, DataNode node, Optional relop) {
        if (node == null) return null;
        if (node instanceof ExampleValue) {
            ExampleValue val = (ExampleValue) node;
            if (val.isRoot()) {
                // A root value selects every document. The result is an empty filter, or the
                // metadata under $and when it is a non-empty Document.
                Object rootBase = ctx.getMetadata();
                if (rootBase instanceof Document rootDoc && !rootDoc.isEmpty()) {
                    List rootAnd = new ArrayList();
                    rootAnd.add(rootDoc);
                    rootAnd.add(new Document());
                    return new Document("$and", rootAnd);
                }
                return new Document();
            }
        }
        List ancestry = node.getAncestry();
        StringBuilder path = new StringBuilder();
        Document filter = null;
        List additions = new ArrayList();
        int ancestryLength = ancestry.size();
        // Set when the node's nearest container is an "_id" value whose stats ancestor is the
        // root. It suppresses the array-exclusion term that is otherwise added for leaf fields.
        boolean statsOnId = false;
        if (node instanceof FieldNode) {
            FieldNode fieldNode = (FieldNode) node;
            ExampleValue idNode = fieldNode.getNearestContainer();
            if (idNode != null && idNode.getName().equals("_id")) {
                ExampleValue idSummaryNode = idNode.findStatsAncestor();
                if (idSummaryNode != null && idSummaryNode.isRoot()) {
                    statsOnId = true;
                }
            }
        }
        // Starts at index 2, so the first two ancestry entries never reach the path; FieldNode
        // entries before the leaf add nothing to it either.
        for (int n = 2; n < ancestryLength; ++n) {
            boolean leaf = n + 1 == ancestryLength;
            DataNode elem = (DataNode) ancestry.get(n);
            if (elem instanceof ExampleValue) {
                ExampleValue elemVal = (ExampleValue) elem;
                if (path.length() > 0) {
                    if (elemVal.isArrayElement()) {
                        String name = elemVal.getSegment();
                        // A numeric segment is an array index. The condition added on the parent
                        // path requires it not to hold an array with at least one element.
                        if (name.matches("[0-9]+")) {
                            Document exists = new Document("$exists", true);
                            Document elemMatch = new Document("$elemMatch", exists);
                            Document not = new Document("$not", elemMatch);
                            Document unwindFilter = new Document(path.toString(), not);
                            additions.add(unwindFilter);
                        }
                    } else if (elemVal.isArrayElementsSummary() && n + 2 != ancestryLength) {
                        // The elements summary ("[*]") that the path continues through; directly
                        // above the leaf type node it is the element type summary below.
                        // When elements are not expanded, the parent must be a non-empty array,
                        // since $elemMatch with $exists only matches an array holding at least one
                        // element.
                        if (!elemVal.isExpanded()) {
                            Document exists = new Document("$exists", true);
                            Document elemMatch = new Document("$elemMatch", exists);
                            Document unwindFilter = new Document(path.toString(), elemMatch);
                            additions.add(unwindFilter);
                        }
                    } else if (elemVal.isArrayElementsSummary()) {
                        n++;
                        if (n >= ancestryLength) {
                            Logger.warn("missing elements type summary");
                            return null;
                        } else if (n + 1 != ancestryLength) {
                            Logger.warn("element type summary is not last node");
                            return null;
                        } else if (ancestry.get(n) instanceof FieldNode == false) {
                            Logger.warn("element type summary is not an instance node: " + ancestry.get(n).getClass());
                            return null;
                        } else {
                            FieldNode numberNode = (FieldNode) ancestry.get(n);
                            Document ret = new Document("$type", numberNode.getType().getMongoTypeId());
                            filter = new Document(path.toString(), ret);
                            break;
                        }
                    }
                    // The dot is only added after the first segment, so the path never starts with
                    // one.
                    path.append(".");
                }
                path.append(elemVal.getSegment());
                if (leaf) {
                    // An ExampleValue leaf only needs to exist at the path.
                    filter = new Document(path.toString(), new Document("$exists", true));
                }
            } else if (elem instanceof FieldNode) {
                FieldNode fieldNode = (FieldNode) elem;
                if (leaf) {
                    // Array leaves are matched by shape, and the form depends on whether the
                    // nearest container is an elements summary.
                    if (fieldNode.getType() == FieldType.ARRAY) {
                        ExampleValue elementSummary = fieldNode.getNearestContainer();
                        if (elementSummary != null) {
                            if (elementSummary.isArrayElementsSummary()) {
                                filter = arrayEmptyOrIndexed(path.toString());
                            } else {
                                filter = arrayEmptyOrMatch(path.toString());
                            }
                        }
                    } else {
                        // For a non-array leaf, every condition is ANDed: the type test, the
                        // optional array exclusion and the optional relop condition.
                        List typeFilters = new ArrayList();
                        if (fieldNode instanceof NumericNode) {
                            // Handle variety of numeric types
                            List orTerms = new ArrayList();
                            orTerms.add(new Document(path.toString(), new Document("$type", FieldType.NUMBER.getMongoTypeId())));
                            orTerms.add(new Document(path.toString(), new Document("$type", FieldType.NUMBER_LONG.getMongoTypeId())));
                            orTerms.add(new Document(path.toString(), new Document("$type", FieldType.NUMBER_DECIMAL.getMongoTypeId())));
                            orTerms.add(new Document(path.toString(), new Document("$type", FieldType.NUMBER_INT.getMongoTypeId())));
                            typeFilters.add(new Document("$or", orTerms));
                        } else {
                            typeFilters.add(new Document(path.toString(), new Document("$type", fieldNode.getType().getMongoTypeId())));
                        }
                        // $type also matches an array that holds an element of that type. So,
                        // except in the _id stats case, non-empty arrays at the path are excluded.
                        if (!statsOnId) {
                            Document exists = new Document("$exists", true);
                            Document elemMatch = new Document("$elemMatch", exists);
                            Document not = new Document("$not", elemMatch);
                            typeFilters.add(new Document(path.toString(), not));
                        }
                        relop.ifPresent((Consumer<FilterCondition>) condition -> typeFilters.add(condition.toFilter(path.toString())));
                        filter = new Document("$and", typeFilters);
                    }
                }
            }
        }
        // The collected array conditions follow the leaf filter in one $and, with the leaf filter
        // first.
        if (!additions.isEmpty()) {
            additions.add(0, filter);
            filter = new Document("$and", additions);
        }

        // Non-empty Document metadata is ANDed in front of the node filter. The filter goes
        // through MongoUtils.nonNullDocument because it may still be null here.
        Object baseFilter = ctx.getMetadata();
        if (baseFilter instanceof Document mongoDoc && !mongoDoc.isEmpty()) {
            List topAndFilters = new ArrayList();
            topAndFilters.add(mongoDoc);
            topAndFilters.add(MongoUtils.nonNullDocument((filter)));
            filter = new Document("$and", topAndFilters);
        }

        Logger.debug(MongoUtils.toShellJsonNonNull(filter));
        return filter;
    }
}
