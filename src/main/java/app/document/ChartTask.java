/*
 * Holds one queued chart job: a supplier of an optional JavaFX node, a renderer that maps the
 * produced data to a deferred runnable, and a completion hook.
 */
package app.document;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.scene.Node;

public class ChartTask {

    public Supplier<Optional<Node>> dataSupplier;
    public Function<Object, Runnable> renderer;
    public Runnable onComplete;

    /**
     * Creates a new chart task instance.
     */
    protected ChartTask() {
    }
}
