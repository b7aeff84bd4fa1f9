package app.utils;

/**
 * The drag and drop registry ({@link DragDataRegistry}) under the name its callers use.
 */
public final class DragPayloads extends DragDataRegistry {

    private DragPayloads() {
    }
}
