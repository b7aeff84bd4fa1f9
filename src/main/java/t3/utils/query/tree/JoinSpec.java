/*
 * Holds one JOIN's type, joined name, alias and ON condition in public final fields set once by
 * the constructor.
 */
package t3.utils.query.tree;

public class JoinSpec {
    public final JoinType joinType;
    public final String name;
    public final String alias;
    public final JoinCondition condition;

    public JoinSpec(JoinType joinType, String name, String alias, JoinCondition condition) {
        this.joinType = joinType;
        this.name = name;
        this.alias = alias;
        this.condition = condition;
    }
}
