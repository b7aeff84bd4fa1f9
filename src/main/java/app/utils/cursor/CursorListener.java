package app.utils.cursor;

import app.utils.CursorResult;

/**
 * A listener API for cursors; these methods are called on the thread that
 * runs the cursor, so it's incumbent on the implementing class to confine
 * results to the desired processing thread
 */
public interface CursorListener {

    void onDone(CursorResult result);

    void onInterrupted(CursorResult result);

    /**
     * reports an error given only as a message
     */
    default void onErrorMessage(CursorResult result, String what) {
        onError(result, new Exception(what));
    }

    void onError(CursorResult result, Throwable cause);

    default void onProgress(String note, int percent) {

    }
}
