package t3.utils.mapping;

import java.util.function.Function;

/**
 * Collects attachables, per-class functions and function pairs. The meaning of registration is
 * decided by the implementing class.
 */
public interface Registry {
    /**
     * Registers the given attachable with this registry.
     * @param attachable the attachable to register.
     */
    void register(Attachable attachable);

    /**
     * Registers a function for the given class.
     * @param clazz the class the function belongs to.
     * @param converter the function to register.
     */
    void registerMapping(Class clazz, Function converter);

    /**
     * Registers the functions of the given function pair.
     * @param functionPair the pair of functions to register.
     */
    void registerFunctions(FunctionPair functionPair);
}
