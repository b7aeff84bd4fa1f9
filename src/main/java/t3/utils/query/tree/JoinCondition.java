package t3.utils.query.tree;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

/**
 * A filter is an insertion-ordered map from Operation to Expression. It may carry a partner filter
 * holding its negated form, and getOnCondition exposes that partner.
 */
public class JoinCondition extends Expression implements OnConditionHolder {
    public static JoinCondition ofOperator(String alias, Expression expr) {
        // Both need an ExpressionList of terms; anything else raises IllegalArgumentException.
        if ("$and".equals(alias) || "$or".equals(alias)) {
            return logical(alias, expr);
        }
        // A $not over a holder that already has a partner returns that partner as-is. No new
        // negation is wrapped around it.
        if ("$not".equals(alias) && expr instanceof OnConditionHolder && ((OnConditionHolder) expr).hasOnCondition()) {
            return ((OnConditionHolder) expr).getOnCondition();
        }
        // Every other alias is treated as a single operator keyed by Operation.ofName.
        return new JoinCondition(Operation.ofName(alias), expr);
    }

    private static JoinCondition logical(String alias, Expression expr) {
        if (!(expr instanceof ExpressionList)) {
            throw new IllegalArgumentException(alias + " requires array of terms");
        }
        return new FlatClause(alias, (ExpressionList) expr);
    }

    public static JoinCondition ofReference(Expression leftExpr, Expression rightExpr) {
        if (!isIdentifierOrFunction(leftExpr)) {
            if (leftExpr instanceof StringLiteral) {
                // A string literal on the left most likely means an identifier was written in
                // double quotes, so it gets its own message.
                throw new IllegalArgumentException(String.format("invalid expression: %s\nfor interoperability convenience we are deviating from the SQL standard and use double quotes for strings, please use [ ] and ` ` for identifiers",
                leftExpr));
            }
            throw new IllegalArgumentException(String.format("invalid expression: %s\nreference to a data element is required",
            leftExpr));
        }
        // The left side becomes the key and the right side stays the value, e.g. {a: {$gt: 5}}.
        return new JoinCondition(toFieldName(leftExpr), rightExpr);
    }

    public static JoinCondition merge(Collection<JoinCondition> aFilters) {
        return new JoinCondition(aFilters);
    }

    @Override
    public String toString() {
        if (!getWrappedValue().isEmpty()) {
            // Entries print in insertion order, e.g. { a: 1, b: 2 }.
            return String.format("{ %s }", String.join(", ", ((Set<Map.Entry<?, ?>>) entrySet()).stream()
                .map(kv -> String.format("%s: %s", kv.getKey(), kv.getValue()))
                .collect(Collectors.toList())));
        }
        return "{}";
    }

    private static final Map<String, String> negations;

    static {
        ImmutableMap.Builder<String, String> map = ImmutableMap.builder();
        // Each pair is put in both directions, so the map is symmetric: $lt maps to $gte and $gte
        // maps back to $lt. ofComparison only checks membership.
        for (Pair<String, String> pair : new Pair[] {
            new Pair<>("$eq", "$ne"),
            new Pair<>("$lt", "$gte"),
            new Pair<>("$lte", "$gt")
        }) {
            // ImmutableMap.Builder rejects duplicate keys at build time, so no operator may appear
            // in two pairs.
            map.put(pair.getKey(), pair.getValue()).put(pair.getValue(), pair.getKey());
        }
        negations = map.build();
    }

    /**
     * Null until linkPartner is called, and getOnCondition returns null until then.
     */
    private JoinCondition partner = null;

    /**
     * Merging uses putAll in collection order. If two filters share an Operation key, the later
     * value wins, while the key keeps the position where it first appeared.
     */
    private JoinCondition(Collection<JoinCondition> aFilters) {
        // Starts from a fresh LinkedHashMap, so the input filters are only read.
        this();
        for (JoinCondition filter : aFilters) {
            getWrappedValue().putAll(filter.getWrappedValue());
        }
    }

    private JoinCondition(Operation reference, Object data) {
        this();
        setEntry(reference, data);
    }

    protected JoinCondition() {
        super(new LinkedHashMap<>());
    }

    /**
     * The map of this filter.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected Map<Operation, Expression> getWrappedValue() {
        return (Map<Operation, Expression>) super.getWrappedValue();
    }

    /**
     * A comparison with $lt, $lte, $gt or $gte, linked to its negation ($gte, $gt, $lte, $lt) as
     * partner; with intoCondition both are $expr forms comparing two values.
     */
    private static JoinCondition ofNegatableComparison(Expression thisRef, Expression that, String operator, boolean intoCondition) {
        String negation = negations.get(operator);
        if (intoCondition) {
            // The $expr clause and its partner share this one args list, so changing it changes
            // both.
            ExpressionList args = new ExpressionList();
            args.add(toPrefixedReference(thisRef));
            args.add(toPrefixedReference(that));
            JoinCondition condition = ofOperator("$expr", logical(operator, args));
            condition.linkPartner(ofOperator("$expr", logical(negation, args)));
            return condition;
        }
        // a < 5 gives {a: {$lt: 5}} with the partner {a: {$gte: 5}}.
        JoinCondition condition = ofReference(thisRef, ofOperator(operator, that));
        condition.linkPartner(ofReference(thisRef, ofOperator(negation, that)));
        return condition;
    }

    /**
     * Values that are not already Expressions are wrapped as constants, so the map only ever holds
     * Expressions.
     */
    protected void setEntry(Operation reference, Object data) {
        Expression expression;
        if (data instanceof Expression) {
            expression = (Expression) data;
        } else {
            expression = Constant.of(data);
        }
        // Putting an existing key replaces its value but keeps the key's position.
        getWrappedValue().put(reference, expression);
    }

    public int size() {
        return getWrappedValue().size();
    }

    public boolean isEmpty() {
        return getWrappedValue().isEmpty();
    }

    public boolean containsKey2(Operation reference) {
        return getWrappedValue().containsKey(reference);
    }

    /**
     * The link is set on both sides. A null argument leaves any existing partner untouched.
     */
    public void linkPartner(final JoinCondition anOther) {
        if (anOther != null) {
            // A previous partner of this filter keeps its own link back to this one.
            this.partner = anOther;
            anOther.partner = this;
        }
    }

    @Override
    public final JoinCondition getOnCondition() {
        return partner;
    }

    public static Operation toFieldName(Expression expr) {
        if (!isIdentifierOrFunction(expr)) {
            throw new IllegalArgumentException("not a data reference: " + expr);
        }
        if (isIdentifier(expr)) {
            return Operation.ofColumn((Identifier) expr);
        }
        if (isFunction(expr)) {
            return Operation.ofAggregate((Aggregate) expr);
        }
        // Reached only if isIdentifierOrFunction accepts something that neither isIdentifier nor
        // isFunction accepts.
        throw new IllegalArgumentException("isDataReference() became incoherent");
    }

    /**
     * $eq always gets a $ne partner. With intoCondition it uses the $expr form built by
     * equalityPair. Other negatable operators get their negation as partner (ofNegatableComparison), and all remaining operators
     * become a plain field filter.
     */
    public static JoinCondition ofComparison(final Expression thisRef, final String aTermOperator, final Expression that, final boolean intoCondition) {
        // $ne is a key as well, so a <> 5 gets {a: {$eq: 5}} as partner through
        // ofNegatableComparison.
        if (negations.containsKey(aTermOperator)) {
            if ("$eq".equals(aTermOperator)) {
                if (intoCondition) {
                    return equalityPair(thisRef, that);
                }
                // a = 5 gives {a: 5} with the partner {a: {$ne: 5}}.
                final JoinCondition that_ = ofReference(thisRef, that);
                that_.linkPartner(ofReference(thisRef, ofOperator("$ne", that)));
                return that_;
            }
            return ofNegatableComparison(thisRef, that, aTermOperator, intoCondition);
        }
        // No partner is linked here, so NOT over such a filter is written as $nor.
        return ofReference(thisRef, ofOperator(aTermOperator, that));
    }

    public static Expression toPrefixedReference(Expression expr) {
        if (expr instanceof Identifier) {
            // For example, identifier age becomes $age. Non-identifiers pass through unchanged.
            return new Identifier("$" + ((Identifier) expr).getWrappedValue());
        }
        return expr;
    }

    public static JoinCondition equalityPair(Expression left, Expression right) {
        final ExpressionList args = new ExpressionList();
        args.add(toPrefixedReference(left));
        args.add(toPrefixedReference(right));
        // Both the $eq and the $ne clause are built over the same args list instance.
        final JoinCondition eq = ofOperator("$expr", logical("$eq", args));
        eq.linkPartner(ofOperator("$expr", logical("$ne", args)));
        return eq;
    }

    /**
     * Collapses an $and into one filter only when no Operation repeats across its terms. A
     * repeated key would be overwritten by merge, so in that case the original clause is returned.
     */
    public static Expression dedupeAnd(Expression maybeAnd) {
        // Anything other than an $and FlatClause is returned unchanged.
        if (maybeAnd instanceof FlatClause) {
            FlatClause mult = (FlatClause) maybeAnd;
            if (mult.alias.equals("$and")) {
                List<JoinCondition> terms = mult.getClauses();
                // Keys are compared across all terms with Operation's equals and hashCode.
                Set<Operation> ops = new HashSet<>();
                for (final JoinCondition filter : terms) {
                    for (Operation op: ((Map<Operation, ?>) filter.getWrappedValue()).keySet()) {
                        if (ops.contains(op)) {
                            return mult;
                        }
                        ops.add(op);
                    }
                }
                // For example, [{a: 1}, {b: 2}] becomes {a: 1, b: 2}, while [{a: {$gt: 1}}, {a:
                // {$lt: 5}}] stays an $and.
                return merge(terms);
            }
        }
        return maybeAnd;
    }

    /**
     * Raw views backed by the map itself.
     */
    public Set keySet(){
        return getWrappedValue().keySet();
    }
    public Set entrySet(){
        return getWrappedValue().entrySet();
    }

    @Override
    public void accept(final ExpressionVisitor expressionVisitor) {
        expressionVisitor.visitMap(this);
    }

}
