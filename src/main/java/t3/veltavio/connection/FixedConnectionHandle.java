package t3.veltavio.connection;

import t3.veltavio.jdbc.VeltaVioEditor;
import app.utils.connman.ConnectionException;

/**
 * Connection handle that has a fixed connection.
 *
 */
public class FixedConnectionHandle
    implements ConnectionProvider
{
    private final VeltaVioEditor connection;


    /**
     * The caller owns the editor; releaseConnection never closes it.
     */
    public FixedConnectionHandle(VeltaVioEditor connection)
    {
        this.connection = connection;
    }


    @Override
    public VeltaVioEditor getSqlConnection()
        throws InterruptedException, ConnectionException
    {
        // No concurrency or locking since it is fixed.
        return connection;
    }


    @Override
    public void releaseConnection()
        throws Exception
    {
        // Nothing to do since we do not close the wrapped connection.
    }


    @Override
    public SqlConnection getConnection()
    {
        // Connection info is read from the wrapped editor on each call, not stored here.
        return connection.getConnectionInfo();
    }

}
