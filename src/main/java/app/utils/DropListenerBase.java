package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Drop listener that hands the dropped object to a consumer. Drags from within the application
 * ({@link DragStringSource}) carry a key of the {@link DragDataRegistry}; the object published
 * under it is taken from there. Any other dropped data is handed on as it is.
 */
public class DropListenerBase extends DropTargetAdapter {

    protected final Consumer consumer;

    public DropListenerBase(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void drop(DropTargetEvent event) {
        Object data = event.data;
        // Only strings that are pending keys are resolved. Any other string is delivered as plain
        // text.
        if (data instanceof String && DragDataRegistry.isPending((String) data)) {
            data = DragDataRegistry.take((String) data);
        }
        // A key taken between isPending and take yields null, and a null drop is ignored.
        if (data != null) {
            onDrop(data);
        }
    }

    /** Called with the dropped object; passes it to the consumer. */
    public void onDrop(Object dropped) {
        // The consumer may be null, for subclasses that override onDrop.
        if (consumer != null) {
            consumer.accept(dropped);
        }
    }
}
