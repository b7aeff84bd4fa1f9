/*
 * Gathers the parts of a parsed SQL SELECT (tables, filter, grouping, having, projection, sort,
 * offset and limit) and turns them into a MongoDB query plan. The setters that take parse-tree
 * expressions pass this scope to builder classes, which write their results back through the plain
 * setters and add methods. toQueryPlan then chooses either a find query or an aggregation pipeline
 * of lookup/unwind, match, group, project, sort, distinct, skip and limit stages. All of this
 * state must be filled in before toQueryPlan runs, since tables and selectFields are dereferenced
 * there without null checks.
 */
package t3.utils.query.tree;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import app.utils.MongoUtils;
import app.utils.TextUtils2;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;

public class Scope extends ParsedQuery {
    /**
     * The first entry is the driver table of a join, and a single entry marks a single-collection
     * query.
     */
    private List<Join> tables = null;
    private org.bson.Document filter = null;
    private Set<Identifier> groupBy = null;
    private Document having = null;
    private List<Expression> selectFields = null;
    private boolean distinct = false;
    /**
     * Holds pairs of sort expression and direction in ORDER BY order. It starts empty so that
     * hasSortFields works before any ORDER BY is set.
     */
    private List<Pair<Expression, Integer>> sortFields = new ArrayList<>();

    private Set<Aggregate> aggregates = new HashSet<>();
    /**
     * Set once any added aggregate's expression changes under dot encoding. It forces the extra
     * aliasing projection after grouping and alias-based sorting after distinct.
     */
    private boolean hasRenamedAggregate = false;
    private Set<Identifier> identifiers = new HashSet<>();

    private long offset = 0;
    private long limit = 0;

    private boolean forceAggregation = false;
    public Scope(String behavior, ParserRuleContext ctx) {
        super(behavior, ctx);
    }

    /**
     * Copies every field by reference, so the collections are shared with original. For example,
     * addAggregates on the copy also changes original's set.
     */
    public Scope(Scope original, String behavior, ParserRuleContext ctx) {
        super(behavior, ctx);
        tables = original.tables;
        filter = original.filter;
        groupBy = original.groupBy;
        having = original.having;
        aggregates = original.aggregates;
        hasRenamedAggregate = original.hasRenamedAggregate;
        identifiers = original.identifiers;
        selectFields = original.selectFields;
        distinct = original.distinct;
        sortFields = original.sortFields;
        offset = original.offset;
        limit = original.limit;
        forceAggregation = original.forceAggregation;
    }

    public void setFrom(ExpressionList fromClause) {
        new FromClause(this).apply(fromClause);
    }

    public void setWhere(Expression where) {
        new WhereClauseBuilder(this).applyWhere(JoinCondition.dedupeAnd(where));
    }

    public void setPostAggregationWhere(Expression where) {
        new WhereClauseBuilder(this).applyWhere(JoinCondition.dedupeAnd(where));
    }

    public void setGroupBy(Expression groupBy) {
        new GroupByClause(this).collect2(groupBy);
    }

    public void setHaving(Expression having) {
        new HavingClause(this).apply(JoinCondition.dedupeAnd(having));
    }

    public void setProjection(Expression selectClause) {
        new SelectClauseVisitor(this).build(selectClause);
    }

    public void setOrderBy(Expression orderByClause) {
        new OrderByVisitor(this).build(orderByClause);
    }

    public void setTables(List<Join> tables) {
        this.tables = tables;
    }

    public void setFilter(Document filter) {
        this.filter = filter;
    }

    public void setGroupBy(Set<Identifier> groupBy) {
        this.groupBy = groupBy;
    }

    public void setHaving(Document having) {
        this.having = having;
    }

    /**
     * The renamed flag is sticky: once an encoded name differs from its expression, later calls
     * never clear it.
     */
    public void addAggregates(Set<Aggregate> aggregates) {
        aggregates.forEach(agg -> {
            hasRenamedAggregate |= isRenamed(agg);
            this.aggregates.add(agg);
        });
    }

    public void addIdentifiers(Set<Identifier> identifiers) {
        this.identifiers.addAll(identifiers);
    }

    public void setSelectFields(List<Expression> selectFields) {
        this.selectFields = selectFields;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public void setForceAggregation(boolean forceAggregation) {
        this.forceAggregation = forceAggregation;
    }

    public boolean isForceAggregation() {
        return forceAggregation;
    }

    public void setSortFields(List<Pair<Expression, Integer>> sortFields) {
        this.sortFields = sortFields;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    /**
     * Throws through getSingleTable unless exactly one table is present.
     */
    public String getCollectionName() {
        return getSingleTable().getName();
    }

    public String getQualifiedName() {
        return getSingleTable().getEffectiveName();
    }

    public List<Join> getTables() {
        return tables;
    }

    public Document getFilter() {
        return filter;
    }

    public Set<Identifier> getGroupBy() {
        return groupBy;
    }

    public Document getHaving() {
        return having;
    }

    public Set<Aggregate> getAggregates() {
        return aggregates;
    }

    public Set<Identifier> getIdentifiers() {
        return identifiers;
    }

    public List<Expression> getSelectFields() {
        return selectFields;
    }

    public List<Pair<Expression, Integer>> getSortFields() {
        return sortFields;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }

    @Override
    public CollectionInfo toQueryPlan() {
        // Uses find only for one collection with no GROUP BY, no DISTINCT and no forced
        // aggregation. Any other query, including every join, becomes an aggregation pipeline.
        if (isSingleCollection() && groupBy == null && !distinct && !forceAggregation) {
            return buildFindQuery();
        } else {
            return buildAggregation();
        }
    }

    private FindQuery buildFindQuery() {
        Document fields = buildFindProjection();
        // offset and limit are narrowed with Long.intValue, so values above Integer.MAX_VALUE wrap
        // around.
        FindQuery findQuery = FindQuery.create(null, getCollectionName()) //
                .find2(filter, fields) //
                .sort2(getSortDocument()) //
                .skip2(Long.valueOf(offset).intValue())
                .limit2(Long.valueOf(limit).intValue());

        findQuery.setCachedString("SQL Query (as find query)");
        applyIdProjection(findQuery, fields);
        return findQuery;
    }

    /**
     * Maps each selected Identifier path to "$path" and ignores other select expressions. For
     * example, select a, b.c gives {a: "$a", b.c: "$b.c", _id: 0}, while select _id.x adds no _id
     * exclusion. Returns null when no identifier was selected.
     */
    private Document buildFindProjection() {
        Document document = new Document();
        // A one-element array lets the lambda update the flag, because captured locals must be
        // effectively final.
        Boolean[] hasId = { false };
        selectFields.stream().filter(field -> field instanceof Identifier).forEach(field -> {
            String name = ((Identifier) field).getPath();
            String value = "$" + ((Identifier) field).getPath();
            hasId[0] |= name.equals("_id") || name.startsWith("_id.");
            document.append(name, value);
        });
        if (!document.isEmpty() && !hasId[0]) {
            document.append("_id", 0);
        }
        return document.isEmpty() ? null : document;
    }

    private void applyProjection(AggregateQuery aggregateQuery) {
        Document fields = buildFindProjection();
        aggregateQuery.project(fields);
        applyIdProjection(aggregateQuery, fields);
    }

    /**
     * Flags noCursorTimeout only when the projection excludes _id with a numeric zero. A null
     * projection leaves the query unchanged.
     */
    private void applyIdProjection(CollectionInfo info, Document fields) {
        if (fields == null) {
            return;
        }
        // handle _id projection
        Object id = fields.get("_id");
        if (id instanceof Number && ((Number) id).longValue() == 0) {
            info.setNoCursorTimeout(true);
        }
    }

    private AggregateQuery buildAggregation() {
        AggregateQuery aggregateQuery = buildAggregationPipeline();
        AggregationOptions options = aggregateQuery.getOptions();
        // Rebuilds the options with allowDiskUse forced on, copying batch size, validation bypass,
        // collation and max time from the existing options.
        aggregateQuery.setOptions(AggregationOptions //
                .builder() //
                .allowDiskUse(true) //
                .batchSize(options.getBatchSize()) //
                .bypassDocumentValidation(options.getBypassDocumentValidation()) //
                .collation(options.getCollation())
                .maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS) //
                .build());
        // The match comes first, so the WHERE filter applies to the joined rows before any
        // grouping or projection.
        aggregateQuery.match(filter);
        if (groupBy != null) {
            buildGroupStage(aggregateQuery);
        } else if (distinct) {
            applyProjection(aggregateQuery);
            buildDistinctStage(aggregateQuery);
        } else {
            // Sorting before the projection lets ORDER BY use fields that are not in the select
            // list, since the projection drops them.
            aggregateQuery.sort(getSortDocument());
            applyProjection(aggregateQuery);
        }
        aggregateQuery.setCachedString("SQL Query (as aggregation query)");
        // Skip and limit go last, so they act on the final sorted rows.
        return aggregateQuery.skip(Long.valueOf(offset).intValue()).limit(Long.valueOf(limit).intValue());
    }

    /**
     * For joins, the driver table's documents are wrapped under its effective name, so every field
     * becomes alias.field. Each later table is then looked up into an array named by its alias and
     * unwound. For example, driver o joined with c turns {x} into {o: {x}} and then {o: {x}, c:
     * {...}}.
     */
    private AggregateQuery buildAggregationPipeline() {
        if (isSingleCollection()) {
            return AggregateQuery.create(null, getCollectionName());
        }
        Join driverJoin = tables.get(0);
        // This assert is checked only when the JVM runs with assertions enabled.
        assert driverJoin.getJoinType() == JoinType.CROSS;
        AggregateQuery query = AggregateQuery.create(null, driverJoin.getName());
        query.putStage("wrap driver table", "$project", MongoUtils //
                .documentOf("_id", 0, driverJoin.getEffectiveName(), "$$ROOT"));
        tables.stream().skip(1).forEach(join -> {
            boolean preserveNullAndEmptyArrays = false;
            switch (join.getJoinType()) {
            case CROSS:
                // Matches a missing local field to a missing foreign field. MongoDB treats both as
                // null, so every document of the joined collection lands in the array, giving a
                // cross product after the unwind.
                query.putStage(String.format("%s (lookup)", join.toString()), "$lookup", MongoUtils //
                        .documentOf("localField", driverJoin.qualify("non_existing_field"), //
                                "from", join.getName(), //
                                "foreignField", "non_existing_field", //
                                "as", join.getEffectiveName()));
                break;
            case LEFT:
                // Falls through to INNER with unmatched rows kept by the unwind, which gives
                // left-join semantics.
                preserveNullAndEmptyArrays = true;
            case INNER:
                Pair<Identifier, Identifier> joinColumns = join.getJoinColumns();
                Identifier emitterColumn = joinColumns.getFirst();
                Identifier receiverColumn = joinColumns.getSecond();
                // The local side uses the receiver's full qualified path because earlier tables
                // are nested under their aliases. The foreign side uses the emitter's bare field
                // name because it is read from the raw joined collection.
                query.putStage(String.format("%s (lookup)", join.toString()), "$lookup", MongoUtils //
                        .documentOf("localField", receiverColumn.getPath(), //
                                "from", join.getName(), //
                                "foreignField", emitterColumn.getFieldName(), //
                                "as", join.getEffectiveName()));
                break;
            }
            // Every join type is unwound, and rows without a match are dropped except for LEFT
            // joins.
            query.putStage(String.format("%s (unwind)", join.toString()), "$unwind", MongoUtils //
                    .documentOf("path", "$" + join.getEffectiveName(), //
                            "preserveNullAndEmptyArrays", preserveNullAndEmptyArrays));
        });
        return query;
    }

    private void buildGroupStage(AggregateQuery aggQuery) {
        Document groupStage = new Document();
        Document id = new Document();
        groupStage.append("_id", id);
        // Each GROUP BY path is keyed by its dot-encoded name inside the group _id, since these
        // keys cannot hold dots.
        groupBy.stream().forEach(group -> id.append(safeFieldName(group), "$" + group.getPath()));

        Set<Aggregate> unreferencedAggregates = new HashSet<>(aggregates);
        Set<Identifier> unreferencedIdentifiers = new HashSet<>(identifiers);
        // Drops identifiers for which some GROUP BY identifier's isParentOf holds. Selected
        // identifiers are then removed too, and those left over are projected from _id afterwards.
        unreferencedIdentifiers
                .removeIf((Predicate<? super Identifier>) (idf -> groupBy.stream().anyMatch(p -> p.isParentOf(idf))));
        selectFields.stream().forEach(field -> {
            if (field instanceof Identifier) {
                unreferencedIdentifiers.remove((Identifier) field);
            } else if (field instanceof Aggregate) {
                Aggregate aggregate = (Aggregate) field;
                // Each selected aggregate becomes a group accumulator keyed by its encoded
                // expression. Collected aggregates that were not selected are added after the
                // loop, so HAVING and later stages can reference them.
                groupStage.append(safeAliasName(aggregate), aggregate.toAggregateDocument());
                unreferencedAggregates.remove(aggregate);
            }
        });
        unreferencedAggregates.forEach(agg -> groupStage.append(safeAliasName(agg), agg.toAggregateDocument()));
        aggQuery.putStage("group", "$group", groupStage);

        // A conflict means the first projection carries extra fields or raw expression names. A
        // second projection is then needed to keep only the selected output under its final names.
        boolean hasContentConflict = !unreferencedAggregates.isEmpty()//
                || !unreferencedIdentifiers.isEmpty()//
                || hasRenamedAggregate;
        Document fields = new Document();
        Boolean[] hasId = { false };
        BiConsumer<String, Object> setField = (k, v) -> {
            fields.append(k, v);
            hasId[0] |= k.equals("_id") || k.startsWith("_id.");
        };
        for (Expression field : selectFields) {
            if (field instanceof Identifier) {
                Identifier identifier = (Identifier) field;
                // A grouped identifier is read back from the group key and written at its original
                // path.
                setField.accept(identifier.getPath(), "$_id." + safeFieldName(identifier));
            } else if (field instanceof Aggregate) {
                Aggregate aggregate = (Aggregate) field;
                // With a conflict, the aggregate is exposed under its raw expression text for
                // HAVING and sorting. Otherwise it goes straight under its encoded alias.
                String key = hasContentConflict ? aggregate.getExpression() : safeAliasName(aggregate);
                setField.accept(key, "$" + safeAliasName(aggregate));
            }
        }
        unreferencedAggregates.forEach(agg -> setField.accept(agg.getExpression(), "$" + safeAliasName(agg)));
        unreferencedIdentifiers.forEach(idf -> setField.accept(idf.getPath(), "$_id." + safeFieldName(idf)));
        // When no _id is selected, _id is excluded and noCursorTimeout is set, just as in
        // applyIdProjection.
        if (!hasId[0]) {
            fields.append("_id", 0);
            aggQuery.setNoCursorTimeout(true);
        }
        aggQuery.project(fields);

        if (having != null) {
            // HAVING runs after the projection, so it matches against the projected field names.
            aggQuery.putStage("having", "$match", having);
        }
        if (!distinct) {
            // When distinct, the sort is left to buildDistinctStage, because the dedup group
            // discards the order.
            aggQuery.sort(getSortDocument());
        }
        if (hasContentConflict) {
            // Keeps only selected fields, with identifiers at their paths and aggregates renamed
            // from raw expression keys to encoded aliases. Fields not listed are dropped by this
            // inclusion projection.
            Document separation = new Document();
            if (!hasId[0]) {
                separation.append("_id", 0);
            }
            selectFields.stream() //
                    .filter(x -> !unreferencedAggregates.contains(x) && !unreferencedIdentifiers.contains(x)) //
                    .forEach(field -> {
                        if (field instanceof Identifier) {
                            Identifier identifier = (Identifier) field;
                            separation.append(identifier.getPath(), "$" + identifier.getPath());
                        } else if (field instanceof Aggregate) {
                            Aggregate aggregate = (Aggregate) field;
                            separation.append(safeAliasName(aggregate), "$" + aggregate.getExpression());
                        }
                    });
            aggQuery.putStage("alias/hide aggregates/identifiers", "$project", separation);
        }
        if (distinct) {
            // Dedup runs after the aliasing projection, so it compares the final output rows.
            buildDistinctStage(aggQuery);
        }
    }

    private static String safeFieldName(Identifier identifier) {
        return TextUtils2.encodeDots(identifier.getPath());
    }

    private static String safeAliasName(Aggregate aggregate) {
        return TextUtils2.encodeDots(aggregate.getExpression());
    }

    /**
     * An aggregate counts as renamed when dot encoding changes its expression text.
     */
    private static boolean isRenamed(Aggregate aggregate) {
        return !aggregate.getExpression().equals(safeAliasName(aggregate));
    }

    private Join getSingleTable() {
        // Zero tables also fail this check and throw.
        if (tables.size() != 1) {
            throw new IllegalArgumentException("SQL query references more than one collection");
        }
        return tables.get(0);
    }

    /**
     * check for prefix of "table_or_alias.column"
     *
     * @param prefix
     *            : "table_or_alias.column"
     * @return true if only one table is referenced or any of the tables matches the prefix
     */
    public boolean referencesTable(String prefix) {
        if (isSingleCollection()) {
            return true;
        }
        for (Join table : tables) {
            // Requires the alias followed by a dot, so with table c, "c.name" matches but
            // "cx.name" does not.
            if (prefix.startsWith(String.format("%s.", table.getEffectiveName()))) {
                return true;
            }
        }
        return false;
    }

    private boolean isSingleCollection() {
        return tables.size() == 1;
    }

    private void buildDistinctStage(AggregateQuery aggregateQuery) {
        // Collects the unique whole rows into one document's "distinct" array, then unwinds it and
        // promotes each element back to the root. Renamed aggregates appear under their aliases in
        // these rows, so sorting uses the alias keys.
        aggregateQuery.putStage("distinct (group)", "$group", new Document("_id", null)
                .append("distinct", new Document("$addToSet", "$$ROOT")));
        aggregateQuery.putStage("distinct (unwind)", "$unwind", new Document("path", "$distinct")
                .append("preserveNullAndEmptyArrays", false));
        aggregateQuery.putStage("distinct (replaceRoot)", "$replaceRoot", new Document("newRoot", "$distinct"));
        aggregateQuery.sort(hasRenamedAggregate ? getSortDocumentByAlias() : getSortDocument());
    }

    public Document getSortDocument() {
        return buildSortDocument(false);
    }

    public Document getSortDocumentByAlias() {
        return buildSortDocument(true);
    }

    public Document buildSortDocument(boolean replaceWithAlias) {
        // Returns null when there are no sort fields.
        if (!hasSortFields()) {
            return null;
        }
        Document sort = new Document();
        // Keys follow ORDER BY order. For example, (a, 1) and (b, -1) give {a: 1, b: -1}, and a
        // repeated key keeps its first position with the last direction.
        sortFields.forEach(p -> {
            Expression field = p.getFirst();
            Integer direction = p.getSecond();
            String key = null;
            if (field instanceof Aggregate) {
                Aggregate aggregate = (Aggregate) field;
                key = replaceWithAlias ? safeAliasName(aggregate) : aggregate.getExpression();
            } else if (field instanceof Identifier) {
                key = ((Identifier) field).getPath();
            }
            sort.put(key, direction);
        });
        return sort;
    }

    public boolean hasSortFields() {
        return !sortFields.isEmpty();
    }
}
