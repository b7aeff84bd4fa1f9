/*
 * Holds an Optional that a supplier fills on demand; until resolve is called, getValue returns
 * empty and isResolved returns false.
 */
package app.eldanex.gui;

import java.util.Optional;
import java.util.function.Supplier;

import t3.utils.ops.ElapsedTimer;

public class LazyOptionalHolder {
    private volatile boolean resolved = false;
    private Optional value = Optional.empty();
    private final Supplier supplier;

    public LazyOptionalHolder(Supplier supplier) {
        this.supplier = supplier;
    }

    /**
     * Each call invokes the supplier again and replaces the held value; a null result becomes an
     * empty Optional.
     */
    public Optional resolve() {
        value = Optional.ofNullable((ElapsedTimer) this.supplier.get());
        this.resolved = true;
        return value;
    }

    public Optional getValue() {
        return value;
    }

    public boolean isResolved() {
        return resolved;
    }

    public static LazyOptionalHolder createEmpty() {
        return new LazyOptionalHolder(() -> null);
    }
}
