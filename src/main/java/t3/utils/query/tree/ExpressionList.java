/*
 * Expression whose content is a mutable ArrayList of expressions, created in the no-argument
 * constructor that the other constructor also goes through. Each accessor casts the content back
 * to List, so that list is the only store. Visitors reach this node through visitList.
 */
package t3.utils.query.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ExpressionList extends Expression implements Iterable<Expression> {

  public ExpressionList(Collection collection) {
    this();
    addAll(collection);
  }

  public ExpressionList() {
    super(new ArrayList<>());
  }

  public void add(Expression expression) {
    ((List) getContent()).add(expression);
  }

  public void addAll(Collection collection) {
    ((List) getContent()).addAll(collection);
  }

  /**
   * Adds the other list's elements rather than the list itself, so appending flattens one level
   * instead of nesting.
   */
  public void append(ExpressionList o) {
    addAll((Collection) o.getContent());
  }

  public int size() {
    return ((List)getContent()).size();
  }

  public boolean isEmpty() {
    return ((List)getContent()).isEmpty();
  }

  public Expression get(int index) {
    return (Expression) ((List)getContent()).get(index);
  }

  public Stream<Expression> stream() {
    return ((List)getContent()).stream();
  }

  @Override
  public Iterator<Expression> iterator() {
    return ((List)getContent()).iterator();
  }

  @Override
  public void accept(ExpressionVisitor visitor) {
    visitor.visitList(this);
  }

  @Override
  public String toString() {
    // Prints as "[ a, b ]" using each element's toString, or "[]" when the list is empty.
    return !((List)getContent()).isEmpty() ? String.format("[ %s ]",
        String.join(", ", (Iterable) ((List)getContent()).stream()
            .map((e) -> e.toString())
            .collect(Collectors.toList()))) : "[]";
  }
}
