/*
 * Holder that the SQL converter creates while reading a stored connection. Its createReader always
 * returns the one SqlConnection it owns, so every node the converter reads is written into that
 * same object.
 */
package t3.veltavio.connection;

import app.utils.connman.Connection2;
import app.utils.connman.VersionedFile;

public class ConnectionInfoNode
    extends VersionedFile
{
    private final SqlConnection info = new SqlConnection();

    final SqlConnectionInfoConverter converter;


    public ConnectionInfoNode(SqlConnectionInfoConverter converter, String name)
    {
        super(converter, name);
        this.converter = converter;
    }


    @Override
    public Connection2 createReader()
    {
        return info;
    }


    @Override
    public void onLoaded()
    {
        super.onLoaded();
    }


}
