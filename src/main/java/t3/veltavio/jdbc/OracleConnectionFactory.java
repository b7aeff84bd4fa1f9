/*
 * Produces Oracle sessions for one of three SqlFormat variants chosen by the static factories,
 * each paired with an OracleDialect statement builder. openEditor assembles driver properties,
 * opens a tunnel, and connects with a thin-driver URL built from the tunnel's host and port. It
 * wraps the connection in an OracleSession whose close also closes the tunnel.
 */
package t3.veltavio.jdbc;

import com.google.common.base.Strings;

import java.sql.Connection;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.dialect.OracleDialect;

public class OracleConnectionFactory extends AbstractSqlConnector {
    private OracleConnectionFactory(SqlFormat sqlFormat) {
        super(sqlFormat);
    }

    public static OracleConnectionFactory createOracle() {
        return new OracleConnectionFactory(SqlFormat.ORACLE);
    }

    public static OracleConnectionFactory createOracle12c() {
        return new OracleConnectionFactory(SqlFormat.ORACLE_12C);
    }

    public static OracleConnectionFactory createOracle12cR2Plus() {
        return new OracleConnectionFactory(SqlFormat.ORACLE_12_2C_PLUS);
    }

    @Override
    public AbstractSqlBuilder createStatementBuilder() {
        return new OracleDialect(getSqlFormat());
    }

    @Override
    protected VeltaVioEditor openEditor() throws Exception {
        Properties jdbcProperties = new Properties();
        jdbcProperties.put("user", getSqlConnection().getUsername());
        jdbcProperties.put("password", getSqlConnection().getPassword().getPassword());
        String role = getSqlConnection().getRole().toRoleString();
        // A null, empty or whitespace-only role string leaves internal_logon unset.
        if (!StringUtils.isBlank(role)) {
            jdbcProperties.put("internal_logon", role);
        }
        jdbcProperties.put("useFetchSizeWithLongColumn", "true");
        if (this.api == SqlFormat.ORACLE_12C || this.api == SqlFormat.ORACLE_12_2C_PLUS) {
            jdbcProperties.put("oracle.net.disableOob", "true");
        }
        // Added last, so a custom property with a key used above, such as
        // useFetchSizeWithLongColumn, replaces that default.
        jdbcProperties.putAll(getSqlConnection().getCustomProperties());

        ConnectionSession connection = openTunnel();

        try {
            // Host dbhost, port 1521 and service ORCL give jdbc:oracle:thin:@//dbhost:1521/ORCL; a
            // null or empty service name drops the slash part.
            Connection underlyingConnection = connect("jdbc:oracle:thin:@//" + connection.getHost() + ":" + connection.getPort() +
                    (Strings.isNullOrEmpty(getSqlConnection().getServiceName()) ? "" : "/" + getSqlConnection().getServiceName()),
                    jdbcProperties);
            return new OracleSession(this, getSqlConnection(), underlyingConnection, this::createStatementBuilder, new FractionalTimestampConverter())
                    .addCloseAction(connection::close);
        } catch (Exception e) {
            // The tunnel is closed here because no session owns it yet; the exception is rethrown
            // unchanged.
            connection.close();
            throw e;
        }
    }
}
