/*
 * Keeps query calls in order alongside a name index, so they can be walked in sequence or looked
 * up by name. Inserts update both the list and the index, and removal by name updates both. The
 * index holds one call per name, the one most recently inserted. Equality, hashing and the printed
 * form use only the list.
 */
package t3.utils.mapping.aggregate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CallChain implements Cloneable, Iterable<QueryCall> {
    private LinkedList<QueryCall> calls;
    private Map<String, QueryCall> callsByName = new HashMap<>();

    public CallChain(QueryCall... calls) {
        this.calls = new LinkedList<>(Arrays.asList(calls));
        for (QueryCall c : this.calls) {
            indexCall(c);
        }
    }

    public void append(QueryCall call) {
        insert(calls.size(), call);
    }

    public void insert(int atIndex, QueryCall call) {
        calls.add(atIndex, call);
        indexCall(call);
    }

    private void indexCall(QueryCall call) {
        callsByName.put(call.getName(), call);
    }

    public void removeByName(String name) {
        // An unknown name does nothing, and a null name throws NullPointerException.
        QueryCall call = callsByName.get(Objects.requireNonNull(name));
        if (call != null) {
            // Removes the first list element equal to the call, and QueryCall equality compares
            // both name and arguments.
            calls.remove(call);
            unindexCall(call);
        }
    }

    private void unindexCall(QueryCall call) {
        callsByName.remove(Objects.requireNonNull(call).getName());
    }

    @Override
    public Iterator<QueryCall> iterator() {
        return calls.iterator();
    }

    public QueryCall getCallAt(int index) {
        return calls.get(index);
    }

    public QueryCall getCallByName(String name) {
        return callsByName.get(name);
    }

    public Stream<QueryCall> stream() {
        return calls.stream();
    }

    public boolean isEmpty() {
        return calls.isEmpty();
    }

    public int size() {
        return calls.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CallChain callChain = (CallChain) o;

        return calls.equals(callChain.calls);
    }

    @Override
    public int hashCode() {
        return calls.hashCode();
    }

    @Override
    public String toString() {
        List<String> callStrings = calls.stream().map(QueryCall::toString).collect(Collectors.toList());
        // Calls are joined with dots, each showing its arguments in list brackets: skip 3 then
        // limit 5 prints skip([3]).limit([5]), and an empty chain prints an empty string.
        return String.join(".", callStrings);
    }

    public CallChain copyCalls() throws CloneNotSupportedException {
        CallChain copy = (CallChain) super.clone();
        // These clones are shallow: the copy gets its own list and map, so its inserts and
        // removals don't reach the original, but it shares the same QueryCall objects.
        copy.calls = (LinkedList) calls.clone();
        copy.callsByName = (Map) ((HashMap) this.callsByName).clone();
        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyCalls();
    }
}
