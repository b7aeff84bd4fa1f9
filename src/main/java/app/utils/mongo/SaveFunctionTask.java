/*
 * Saves one function's code as a background task that MongoFunctionStore.updateIf starts. All the
 * work is delegated to MongoFunctionStore.canUpdate, which validates the code, inserts or
 * overwrites the function, and consults the overwrite supplier when the name collides.
 */
package app.utils.mongo;

import java.util.function.BooleanSupplier;

import t3.utils.task.AbstractDbTask;
import t3.utils.task.ResultTask;
import app.utils.connman.Connection3;

class SaveFunctionTask extends AbstractDbTask {

    final Connection3 connection;
    final String collectionName;
    final String functionName;
    final String code;
    final BooleanSupplier overwrite;
    final ResultTask callback;
    final MongoFunctionStore store;

    SaveFunctionTask(MongoFunctionStore store, Connection3 connection, String collectionName, String functionName, String code, BooleanSupplier overwrite, ResultTask callback) {
        this.store = store;
        this.connection = connection;
        this.collectionName = collectionName;
        this.functionName = functionName;
        this.code = code;
        this.overwrite = overwrite;
        this.callback = callback;
    }

    @Override
    public void doExecute() {
        // Invalid code or a null name makes canUpdate throw, so the callback is only given a value
        // when a save was attempted.
        boolean updated = store.canUpdate(connection, collectionName, functionName, code, overwrite);
        callback.setValue(updated);
    }

}
