/*
 * Plugs connection handling into the LazyLoader create and destroy hooks: create opens a fresh
 * editor connection from the owning handle's connectionInfo, and destroy closes one.
 */
package t3.veltavio.connection;

import t3.veltavio.jdbc.VeltaVioEditor;
import app.utils.connman.ConnectionException;

class PooledConnectionFactory extends LazyLoader {
    final LazyConnectionHandle owner;

    PooledConnectionFactory(LazyConnectionHandle lazyConnectionHandle) {
        owner = lazyConnectionHandle;
    }

    protected VeltaVioEditor openConnection() throws ConnectionException {
        return this.owner.connectionInfo.openConnection2();
    }

    protected void closeConnection(VeltaVioEditor conn) throws Exception {
        conn.close();
    }

    @Override
    protected void destroy(Object o) throws Exception {
        // The cast assumes destroy only receives objects that create produced.
        this.closeConnection((VeltaVioEditor)o);
    }

    @Override
    protected Object create() throws Exception {
        return this.openConnection();
    }
}
