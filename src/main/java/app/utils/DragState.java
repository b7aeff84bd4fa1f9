package app.utils;

/**
 * The drag and drop registry ({@link DragDataRegistry}) under the name its callers use.
 */
public final class DragState extends DragDataRegistry {

    private DragState() {
    }
}
