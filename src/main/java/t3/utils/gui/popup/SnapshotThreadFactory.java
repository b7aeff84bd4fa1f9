/*
 * Creates NamedThread workers that all carry the same fixed name, for whichever executor uses this
 * factory.
 */
package t3.utils.gui.popup;

import java.util.concurrent.ThreadFactory;

import app.utils.NamedThread;

class SnapshotThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(@SuppressWarnings("NullableProblems") Runnable r) {
        return new NamedThread(r, "t3.utils.gui.javafx.javafx.FxOffscreenCanvas");
    }
}
