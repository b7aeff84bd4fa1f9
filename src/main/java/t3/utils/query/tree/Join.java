/*
 * Join node that keeps its type, table name, optional alias and condition in a JoinSpec. When the
 * alias is non-null it replaces the name for qualification and column matching. Identifiers are
 * stored separately and must be set before getJoinColumns is called.
 */
package t3.utils.query.tree;

import java.util.Set;

import org.apache.commons.math3.util.Pair;

public class Join extends NonTerminalExpression {

  public Join(JoinType joinType, String name, String alias, JoinCondition condition) {
    super(new JoinSpec(joinType, name, alias, condition));
  }

  public JoinType getJoinType() {
    return ((JoinSpec) getContent()).joinType;
  }

  public String getName() {
    return ((JoinSpec) getContent()).name;
  }

  public String getAlias() {
    return ((JoinSpec) getContent()).alias;
  }

  public String getEffectiveName() {
    return hasAlias() ? getAlias() : getName();
  }

  public boolean hasAlias() {
    return getAlias() != null;
  }

  public JoinCondition getCondition() {
    return ((JoinSpec) getContent()).condition;
  }

  @Override
  public void accept(ExpressionVisitor visitor) {
    visitor.visitJoin(this);
  }

  @Override
  public String toString() {
    return String.format("%s JOIN %s%s ON %s", getJoinType(), getName(), getAlias() != null ? " AS " + getAlias() : "", getCondition());
  }

  private Set<Identifier> identifiers = null;

  public void setIdentifiers(Set<Identifier> identifiers) {
    this.identifiers = identifiers;
  }

  public Set<Identifier> getIdentifiers() {
    return identifiers;
  }

  public Pair getJoinColumns() {
    Identifier current = null, parent = null;
    // An identifier whose table name equals the effective name becomes current and every other one
    // becomes parent; if several match, the last one iterated wins.
    for (Identifier i : identifiers) {
      if (i.getTableName().equals(getEffectiveName())) current = i;
      else parent = i;
    }
    return new Pair(current, parent);
  }

  public String qualify(String table) {
    // Prefixes the effective name, e.g. alias o with "id" gives "o.id".
    return String.format("%s.%s", getEffectiveName(), table);
  }
}
