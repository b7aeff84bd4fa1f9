/*
 * Stored SQL connection settings layered on the generic Connection2: dialect, database, service
 * name, Oracle role, certificate trust and custom driver properties. The copy constructor,
 * duplicate4 and copyFrom all copy through copyFrom2. Persistence uses SqlConnectionInfoConverter,
 * which is registered with XStream under the alias "SCI". For Oracle, the database can come from
 * the local credential store, so copying, credential checks and saving go through resolveDatabase
 * rather than the field. To open a connection, it builds a connector from the dialect and returns
 * the editor that the connector opens.
 */
package t3.veltavio.connection;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.model.Resource2;
import app.model.ResourceType;
import app.veltavio.DialectTypeVisitor;
import app.veltavio.SqlFormat;
import t3.veltavio.jdbc.AbstractSqlConnector;
import t3.veltavio.jdbc.VeltaVioEditor;
import app.utils.connman.ClosedCheckable;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionException;
import app.utils.connman.ErrorReporter;
import app.utils.connman.LocalCredentialStore;
import t3.utils.connman.server.ServerAddress2;

public final class SqlConnection
    extends Connection2
{
    /**
     * Defaults to MySQL, so a stored connection with no sqlFormat node reads back as MySQL.
     */
    protected SqlFormat api = SqlFormat.MYSQL;
    protected String database = "";
    protected String serviceName = "";
    /**
     * Kept as the role string, empty for NONE; getRole and setRole convert to and from OracleRole.
     */
    protected String role = "";
    /**
     * Boxed; copyFrom2 turns a null source value into false.
     */
    protected Boolean trustServerCertificate = false;

    /**
     * copyFrom2 copies this into a new HashMap, but setCustomProperties keeps the caller's own
     * map.
     */
    Map<Object, Object> customProperties = new HashMap<>();

    /**
     * One instance per connection, bound to this object and used by getKindLabel.
     */
    protected final DialectTypeVisitor labelProvider = new ConnectionLabelProvider(this);


    public SqlConnection()
    {
    }


    /**
     * Copies the password as well; duplicate4 copies without it.
     */
    public SqlConnection(SqlConnection elf)
    {
        copyFrom2(elf, true);
    }


    public static void registerConverters(XStream xs)
    {
        xs.registerConverter(new SqlConnectionInfoConverter());
        xs.aliasType("SCI", SqlConnection.class);
    }


    /**
     * Throws IllegalArgumentException before the base copy runs when the source is not a
     * SqlConnection. The database comes from other.resolveDatabase(), so for an Oracle source
     * without local credentials, a non-empty value from the credential store becomes this object's
     * plain field.
     */
    public SqlConnection copyFrom2(Connection2 elf, boolean includePassword)
    {
        if ( !(elf instanceof SqlConnection))
            throw new IllegalArgumentException("Can only copy from a SqlConnectionInfo");

        super.copyFrom(elf, includePassword);
        SqlConnection other = (SqlConnection)elf;

        this.api = other.api;
        setDatabase(other.resolveDatabase());
        this.serviceName = other.serviceName;
        this.role = other.role;
        // A new map, so adding or removing entries in one connection does not affect the other;
        // the keys and values themselves are shared.
        this.customProperties = new HashMap<>(other.customProperties);
        this.trustServerCertificate = (other.trustServerCertificate == null)
                                          ? false
                                          : other.trustServerCertificate.booleanValue();

        return this;
    }


    /**
     * Settings are copied without the password. Credentials are then carried over by calling
     * copyCredentialsTo with the new instance's id, so the copy has to exist first.
     */
    public SqlConnection duplicate4()
    {
        SqlConnection elf = new SqlConnection();
        elf.copyFrom2(this, false);
        copyCredentialsTo(elf.getIdString());
        return elf;
    }


    public AbstractSqlConnector createConnection(ErrorReporter errors)
    {
        return api.createConnectionBuilder().withConnection(this).withReporter(errors);
    }


    public void setServer(ServerAddress2 address)
    {
        super.setServersFrom(address);
    }


    /**
     * Returns null rather than throwing when the server list is empty.
     */
    public ServerAddress2 getFirstRole()
    {
        List<ServerAddress2> roles = getServers();
        return roles.isEmpty() ? null : roles.get(0);
    }


    /**
     * Only for Oracle connections whose credentials are not local does the credential store take
     * part: a non-empty stored value wins, and a null or empty one falls back to the field. For
     * example, field "db1" with store "db2" gives "db2"; field "db1" with an empty store gives
     * "db1".
     */
    public String resolveDatabase()
    {
        if (api.isOracle() && !this.credentialsLocal) {
            // Use value from local credentials store.
            String db = LocalCredentialStore.INSTANCE.getDatabase(this.getIdString());
            return ((db != null) && !db.isEmpty()) ? db : this.database;
        }
        else {
            // Database/SID is always from the connection info.
            return this.database;
        }
    }


    public void setDatabase(String database)
    {
        this.database = database;
    }


    public String getServiceName()
    {
        return serviceName;
    }


    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }


    public SqlFormat getSqlFormat()
    {
        return api;
    }


    public void setSqlFormat(SqlFormat apiFormat)
    {
        this.api = apiFormat;
    }


    public OracleRole getRole()
    {
        return OracleRole.fromRoleString(this.role);
    }


    public void setRole(OracleRole role)
    {
        this.role = role.toRoleString();
    }


    public Map<Object, Object> getCustomProperties()
    {
        return customProperties;
    }


    public void setCustomProperties(Map<Object, Object> props)
    {
        if (props != null)
            this.customProperties = props;
    }


    public boolean isTrustServerCertificate()
    {
        return trustServerCertificate;
    }


    public void setTrustServerCertificate(boolean trust)
    {
        this.trustServerCertificate = trust;
    }


    /**
     * For Oracle, a non-empty resolved database counts as credentials even when the base finds
     * none; other dialects rely only on the base result.
     */
    @Override
    public boolean hasCredentials()
    {
        return super.hasCredentials()
                || this.api.isOracle() && !Strings.isNullOrEmpty(resolveDatabase());
    }


    /**
     * For Oracle, the database field is cleared along with the usernames.
     */
    @Override
    public void clearUsernames()
    {
        super.clearUsernames();

        if (this.api.isOracle()) {
            setDatabase("");
        }
    }


    /**
     * For Oracle, the resolved database is also written to the local credential store under this
     * connection's id.
     */
    @Override
    protected void saveUsername()
    {
        super.saveUsername();

        if (this.api.isOracle()) {
            LocalCredentialStore.INSTANCE.setDatabase(this.getIdString(), resolveDatabase());
        }
    }


    /**
     * From a SqlConnection parent, only the database is taken, and only when this connection's own
     * dialect is Oracle; the parent's raw field is used, not its resolveDatabase.
     */
    @Override
    protected void applyFrom(Connection2 parent)
    {
        super.applyFrom(parent);

        if ((parent instanceof SqlConnection)) {
            SqlConnection other = (SqlConnection)parent;

            if (this.api.isOracle()) {
                setDatabase(other.database);
            }
        }
    }


    @Override
    public String getKindLabel()
    {
        // The dialect visits labelProvider, which returns a String for every dialect, so the cast
        // holds.
        return (String)api.visit(labelProvider);
    }


    public VeltaVioEditor openConnection2()
        throws ConnectionException
    {
        // The connector is built with a null error reporter.
        AbstractSqlConnector connector = this.createConnection(null);
        return connector.open();
    }


    @Override
    public String toString()
    {
        // The name in brackets; a connection named Prod gives "[Prod]".
        return '[' + getName() + ']';
    }


    /**
     * Requires the base content and every SQL-specific field to match, comparing the raw database
     * field rather than the resolved one. Two connections that differ only in customProperties are
     * not equal.
     */
    @Override
    public boolean isContentEqual(Object obj)
    {
        if (this == obj)
            return true;

        if ( !(obj instanceof SqlConnection))
            return false;

        SqlConnection other = (SqlConnection)obj;

        if ( !super.isContentEqual(obj))
            return false;

        return this.api == other.api
                && Objects.equals(this.database, other.database)
                && Objects.equals(this.serviceName, other.serviceName)
                && Objects.equals(this.role, other.role)
                && Objects.equals(this.trustServerCertificate, other.trustServerCertificate)
                && Objects.equals(this.customProperties, other.customProperties);
    }

    // Overrides

    @Override
    public ResourceType getOwner()
    {
        return ResourceType.SQL_CONNECTION;
    }


    @Override
    public String getSpecificTypeJson()
    {
        // Uses the SqlFormat constant name as the specific type string.
        return getSqlFormat().name();
    }


    @Override
    public ClosedCheckable openConnection()
        throws ConnectionException
    {
        return openConnection2();
    }


    @Override
    public Connection2 copyFrom(Connection2 parent, boolean includePassword)
    {
        return copyFrom2(parent, includePassword);
    }


    @Override
    public Resource2 createInstance()
    {
        return duplicate4();
    }


}
