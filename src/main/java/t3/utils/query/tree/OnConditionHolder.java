/*
 * Exposes an optional join condition; null means there is none.
 */
package t3.utils.query.tree;

public interface OnConditionHolder {
  JoinCondition getOnCondition();

  default boolean hasOnCondition() {
    return getOnCondition() != null;
  }
}
