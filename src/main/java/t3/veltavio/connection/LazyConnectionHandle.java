/*
 * Connection provider whose editor is created on first request and shared among users.
 * getSqlConnection and releaseConnection delegate to a PooledConnectionFactory loader built over
 * this handle, so each successful get needs a matching release. getConnection returns the
 * SqlConnection given at construction.
 */
package t3.veltavio.connection;

import t3.veltavio.jdbc.VeltaVioEditor;
import app.utils.connman.ConnectionException;

/**
 * Connection handle that creates its connection lazily.
 *
 */
public class LazyConnectionHandle
    implements ConnectionProvider
{
    final SqlConnection connectionInfo;

    private final LazyLoader loader = new PooledConnectionFactory(this);


    public LazyConnectionHandle(SqlConnection info)
    {
        connectionInfo = info;
    }


    @Override
    public VeltaVioEditor getSqlConnection()
        throws InterruptedException, ConnectionException
    {
        try {
            return (VeltaVioEditor)loader.get();
        }
        catch (Throwable ex) {
            // Loader failures, including checked exceptions this method does not declare, are
            // rethrown unchanged through sneakyThrow; the throw keyword is there only to satisfy
            // the compiler.
            throw sneakyThrow(ex);
        }
    }


    @Override
    public void releaseConnection()
        throws Exception
    {
        loader.release();
    }


    @Override
    public SqlConnection getConnection()
    {
        return connectionInfo;
    }


    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
        throws T
    {
        throw (T)thrown;
    }

}
