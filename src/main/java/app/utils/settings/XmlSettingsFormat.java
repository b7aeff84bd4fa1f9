/*
 * Saves a preference store to XML by writing its toMap snapshot, and loads one by clearing the
 * store and putting back every entry of the parsed map inside a single runExclusive call, so the
 * clear and the refill run under the store's runSynchronized.
 */
package app.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import app.utils.XStreamFactory;

/**
 * Writes and reads the contents of a preference store as XML.
 */
class XmlSettingsFormat extends PropertyStore {

    @Override
    public void write(PreferenceStore store, OutputStream out) throws IOException {
        XStreamFactory.toXML(store.toMap(), out);
    }

    @Override
    public void read(PreferenceStore store, InputStream in) throws IOException {
        try {
            store.runExclusive(() -> {
                store.clear();
                ((Map) XStreamFactory.fromXML(in)).forEach((k, v) -> store.put((String) k, (String) v));
            });
        } catch (Throwable t) {
            // Anything thrown inside, including a cast failure on a non-String key or value,
            // propagates unchecked.
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
