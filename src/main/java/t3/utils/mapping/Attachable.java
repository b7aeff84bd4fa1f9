package t3.utils.mapping;

/**
 * Implemented by objects that register themselves into a Registry.
 */
public interface Attachable {
    /**
     * Attaches this instance to the given registry.
     * @param schema the registry to attach to.
     */
    void attach(Registry schema);
}
