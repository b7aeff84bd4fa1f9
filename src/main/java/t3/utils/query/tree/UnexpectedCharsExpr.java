/*
 * JoinCondition subtype that adds no members of its own.
 */
package t3.utils.query.tree;

public class UnexpectedCharsExpr extends JoinCondition {
}
