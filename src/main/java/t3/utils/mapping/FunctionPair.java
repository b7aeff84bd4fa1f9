/*
 * Bundles a key function and a value function as one pair.
 */
package t3.utils.mapping;

import java.util.function.Function;

public interface FunctionPair {
    public Function getKeyFunction();
    public Function getValueFunction();
}
