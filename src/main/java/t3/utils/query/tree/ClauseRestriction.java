/*
 * Visitor base that rejects literals, identifiers, aggregates, stars, joins, operators, aliases
 * and group references, each with an error naming the clause. A subclass overrides only the visits
 * its clause allows, and every other one fails. The query Scope it holds lets checkUnambiguous
 * require identifiers that reference a table in scope, and checkAggregateQualifier applies that
 * check to aggregate arguments. findMatches finds identifiers that sit under another identifier in
 * a collection.
 */
package t3.utils.query.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public abstract class ClauseRestriction extends ValueStackVisitor {

  private Scope scope;

  public ClauseRestriction(Scope scope) {
    this.scope = scope;
  }

  protected Scope getScope() {
    return scope;
  }

  protected abstract String clauseName();

  @Override
  void visitLiteral(Constant literal) {
    throw new IllegalArgumentException(clauseName() + " clause may not contain constant values");
  }

  @Override
  void visitField(Identifier identifier) {
    throw new IllegalArgumentException(clauseName() + " clause may not contain identifiers");
  }

  @Override
  void visitAggregate(Aggregate aggregate) {
    throw new IllegalArgumentException(clauseName() + " clause may not contain aggregates");
  }

  @Override
  void visitStar(StarExpression star) {
    throw new IllegalArgumentException(clauseName() + " clause may not contain *");
  }

  @Override
  void visitJoin(Join join) {
    throw new IllegalArgumentException(clauseName() + " clause may not contain joins");
  }

  @Override
  void visitComparison(OperatorExpression operator, Expression left) {
    throw new IllegalArgumentException(clauseName() + " clause may not contain operator expressions");
  }

  @Override
  void visitAlias(ColumnRef left, Expression right) {
    throw new IllegalArgumentException(clauseName() + " clause may not contain identifier expressions");
  }

  @Override
  void visitGroupRef(AggregateProjection left, Expression expression) {
    throw new IllegalArgumentException(clauseName() + " clause may not contain aggregate expressions");
  }

  protected final void checkUnambiguous(Identifier identifier) {
    // When the path references no table in scope, the message lists each table's effective name
    // with a dot, e.g. tables named o and c give "must be prefixed with o. or c.".
    if (!getScope().referencesTable(identifier.getPath())) {
      List list = (List) getScope().getTables().stream()
          .map((t) -> t.getEffectiveName() + ".")
          .collect(Collectors.toList());
      throw new IllegalArgumentException(identifier
          + " cannot be unambiguously resolved, must be prefixed with " + String.join(" or ", list));
    }
  }

  protected final void checkAggregateQualifier(Aggregate aggregate) {
    Identifier identifier = aggregate.getArgument();
    // An aggregate whose argument is null skips the check entirely.
    if (identifier != null) {
      checkUnambiguous(identifier);
    }
  }

  /**
   * Compares every pair: each element that has a parent (a prefix path) in the collection is
   * returned, once per parent.
   */
  protected static List findMatches(Collection collection) {
    // Every ordered pair is tested, so n identifiers cost n*n isParentOf calls, and an element
    // with two parents in the collection is added twice.
    ArrayList list = new ArrayList();
    collection.forEach((Consumer<Identifier>) (i) -> {
      collection.forEach((Consumer<Identifier>) (j) -> {
        if (i.isParentOf(j)) {
          list.add(j);
        }
      });
    });
    return list;
  }
}
