/*
 * Stores SshCredential values in the JSON file: load turns each stored map into an SshCredential
 * through fromMap, and serialize turns each back through toMap. So the file holds plain maps,
 * while the in-memory entries hold SshCredential objects.
 */
package t3.eldanex.gui.store;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import t3.eldanex.gui.credential.SshCredential;
import app.utils.JsonFileStore;

public class SshCredentialFileStore extends FileBackedStore {

    public SshCredentialFileStore(JsonFileStore fileHandler, Path file) throws Exception {
        super(fileHandler, file);
    }

    @Override
    protected void load(Map m) throws Exception {
        for (Object oo : m.entrySet()) {
            Map.Entry e = (Map.Entry)oo;
            String k = (String)e.getKey();
            // Each stored value must be a map in the shape toMap writes; anything else throws
            // ClassCastException and stops the load.
            SshCredential v = SshCredential.fromMap((Map)e.getValue());
            this.entries.put(k, v);
        }
    }

    @Override
    protected Map serialize() {
        ConcurrentHashMap store = new ConcurrentHashMap();
        this.entries.forEach((k,v)->{
            // Every entry must be an SshCredential; another value put here makes this cast throw,
            // so put fails before saving.
            store.put(k, SshCredential.toMap((SshCredential)v));
        });
        return store;
    }

}
