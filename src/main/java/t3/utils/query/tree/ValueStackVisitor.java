package t3.utils.query.tree;

import java.util.ArrayList;
import java.util.Stack;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

/**
 * Common logic for expression trees serialization. All that applies to conversion to executable format.
 */
public abstract class ValueStackVisitor extends ExpressionVisitor {
    /**
     * Value of the root node, set by the consumer of the root frame.
     */
    private Object rootValue = null;

    /**
     * Tree path stack. Each element pairs the value being filled with the consumer receiving emitted values.
     */
    private Stack frames = new Stack();

    protected void emit(Object value) {
        // Sends the value to the consumer of the top frame, creating the root frame on first use.
        currentConsumer().accept(value);
    }

    /**
     * Pushes a frame whose consumer receives the values emitted while it is on top of the stack.
     */
    protected void pushFrame(Object valueOfList, Consumer consumer) {
        frames.push(new Pair(valueOfList, consumer));
    }

    protected Object currentValue() {
        ensureRoot();
        return ((Pair) frames.peek()).getFirst();
    }

    protected Consumer currentConsumer() {
        ensureRoot();
        return (Consumer) ((Pair) frames.peek()).getSecond();
    }

    protected int depth() {
        ensureRoot();
        // The root frame does not count, so depth is 0 at top level.
        return frames.size() - 1;
    }

    private void ensureRoot() {
        if (frames.empty()) {
            // The root consumer only stores the value, so a later emit at root level overwrites an
            // earlier one.
            pushFrame(null, value -> rootValue = value);
        }
    }

    protected void popFrame() {
        frames.pop();
    }

    /**
     * @return value of the root node
     */
    protected Object result() {
        return rootValue;
    }

    @Override
    void enterList(ExpressionList children) {
        ArrayList array = new ArrayList();
        // Emits the list into the parent first, then fills it in place while its frame is on top;
        // children end up inside it.
        emit(array);
        pushFrame(array, array::add);
    }

    @Override
    void visitNode(Expression child) {
        child.accept(this);
    }

    @Override
    void exitList(ExpressionList children) {
        popFrame();
    }

    @Override
    void enterMap(JoinCondition expresionMap) {
        Document document = new Document();
        emit(document);
        pushFrame(document, entry -> document.put((String) ((Pair) entry).getFirst(), ((Pair) entry).getSecond()));
    }

    @Override
    void visitMapEntry(Operation operation, Expression child) {
        // One-element arrays let the lambdas write results that this method reads after popping.
        String child2[] = { null };
        pushFrame(child2, key -> {
            if (key instanceof String)
                child2[0] = (String) key;
            else
                throw new IllegalArgumentException("expression key traversal must have produced a string");
        });
        // The key is visited under its own frame so its emitted string is captured separately from
        // the value.
        operation.accept(this, child);
        popFrame();

        Object child3[] = { null };
        pushFrame(child3, value -> {
            child3[0] = value;
        });
        child.accept(this);
        popFrame();

        // An entry whose key traversal emitted nothing is dropped rather than stored under a null
        // key.
        if (child2[0] != null)
            emit(new Pair(child2[0], child3[0]));
    }

    @Override
    void exitMap(JoinCondition expressionMap) {
        popFrame();
    }
}
