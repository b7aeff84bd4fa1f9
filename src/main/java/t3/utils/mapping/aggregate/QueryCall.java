package t3.utils.mapping.aggregate;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.TextUtils2;

public class QueryCall {
    private final String name;
    private final List args;

    public QueryCall(String name, Object... args) {
        this.name = name;
        // Arrays.asList gives a fixed-size list backed by the varargs array, and the array is not
        // copied.
        this.args = Arrays.asList(args);
    }

    public String getName() {
        return name;
    }

    public int argCount() {
        return args.size();
    }

    public Object getRawArg(int index) {
        return args.get(index);
    }

    /**
     * Look up arg at specific index. If index is greater than or equal to the size of arg list, returns default value.
     * <p>
     * If a class cast exception is thrown, return null
     */
    public Object getArgAs(int index, Class type, Object defaultValue) {
        // Out of range gives defaultValue, but a wrong type gives null, not defaultValue. A null
        // argument casts to null.
        if (index < 0 || index >= args.size()) {
            return defaultValue;
        }
        try {
            return type.cast(getRawArg(index));
        } catch (ClassCastException ex) {
            Logger.debug(ex);
        }
        return null;
    }

    /**
     * Look up arg at specific index. If index is greater than or equal to the size of arg list or a ClassCastException is thrown, returns null
     */
    public Object getArgAs(int index, Class type) {
        return getArgAs(index, type, null);
    }

    public String getStringArg(int index) {
        if (index < 0 || index >= args.size()) {
            return null;
        }
        Object arg = getRawArg(index);
        return TextUtils2.toStringOrNull(arg);
    }

    public Number getNumberArg(int index) {
        return TextUtils2.parseNumberUs(getStringArg(index));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        QueryCall queryCall = (QueryCall) o;

        // Value equality over the name and the args in order. This is also what LinkedList.remove
        // in CallChain.removeByName matches on.
        if (!name.equals(queryCall.name)) {
            return false;
        }
        return args.equals(queryCall.args);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + args.hashCode();
        return result;
    }

    @Override
    public String toString() {
        List argStrings = (List) args.stream().map(Object::toString).collect(Collectors.toList());
        // For example, limit with argument 5 prints as "limit([5])".
        return this.name + "(" + argStrings + ")";
    }

    public boolean isFind() {
        // An exact, case-sensitive match.
        return name.equals("find");
    }

    public boolean isAggregate() {
        return name.equals("aggregate");
    }
}
