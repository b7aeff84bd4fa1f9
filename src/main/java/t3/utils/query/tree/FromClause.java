/*
 * Checks the FROM clause of a SELECT and records its joins in the shared Scope. apply first visits
 * the expression, which calls visitJoin once per join; visitJoin rejects a repeated effective name
 * and collects the join. apply then stores the joins in the scope and checks every identifier for
 * ambiguity. Last, it requires the ON condition of each non-cross join to link the joined table to
 * exactly one earlier table.
 */
package t3.utils.query.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Parse tree processing for SELECT ... FROM clauses.
 */
public class FromClause extends ClauseRestriction {

	@Override
	protected String clauseName() {
		return "FROM";
	}

	private List joins = new ArrayList();
	private Set joinedTables = new HashSet();

	public FromClause(Scope scope) {
		super(scope);
	}

	public void apply(Expression e) {
        e.accept(this);
		
		if (joins.isEmpty())
			throw new IllegalArgumentException(clauseName() + " clause may not be empty");
		getScope().setTables(joins);
		joins.forEach((Consumer<Join>) join -> join.getIdentifiers().forEach(this::checkUnambiguous));
		
		// restrict the range of tables mentioned in the JOIN.ON clause to
		// any previous tables listed as a parent in the FROM clause
		HashSet set = new HashSet();
		// Joins are walked in FROM order, so set holds the tables seen so far. For a non-cross
		// join t2 whose identifiers are t1.a and t2.b, t2.b matches the effective name (matches =
		// 1). t1.a counts as a prior reference only if t1 is already in set (priorRefs = 1), so
		// the join passes. An identifier naming any other table fails at once.
		joins.forEach((Consumer<Join>) join -> {
			if (join.getJoinType() == JoinType.CROSS) {
				set.add(join.getEffectiveName());
			} else {
				AtomicInteger matches = new AtomicInteger(0);
				AtomicInteger priorRefs = new AtomicInteger(0);
				join.getIdentifiers().forEach(identifier -> {
					String tableName = identifier.getTableName();
					if (tableName.equals(join.getEffectiveName())) {
						matches.incrementAndGet();
						set.add(tableName);
					} else if (set.contains(tableName)) {
						priorRefs.incrementAndGet();
					} else {
						failUnsupportedJoin();
					}
				});
				if ((matches.get() != 1) || (priorRefs.get() != 1)) {
					failUnsupportedJoin();
				}
			}
		});
	}
	
	@Override
	void visitJoin(Join join) {
		String name = join.getEffectiveName();
		if (joinedTables.contains(name))
			throw new IllegalArgumentException(clauseName() + " clause contains more than one reference to " + name);
		joinedTables.add(name);
        new JoinClauseVisitor(getScope()).collectJoin(join);
        joins.add(join);
	}

	private void failUnsupportedJoin() {
		throw new IllegalArgumentException(clauseName() + " clause currently supports JOIN expressions which reference only previously encountered tables, e.g.\nFROM t1 JOIN t2 ON t1.a = t2.b JOIN t3 ON t2.c = t3.d");
	}

}
