package t3.veltavio.jdbc;

import com.google.common.base.Strings;

import java.sql.Connection;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.dialect.OracleDialect;

/**
 * The three factories differ only in SQL format. The 12c formats also make table listing query
 * dictionary views.
 */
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
    protected VeltaVioEditor openConnection() throws Exception {
        Properties jdbcProperties = new Properties();
        jdbcProperties.put("user", getConnectionInfo().getUser());
        jdbcProperties.put("password", getConnectionInfo().getPassword().getValue());
        String role = getConnectionInfo().getRole().toRoleString();
        // internal_logon is set only when a non-blank role is given.
        if (!StringUtils.isBlank(role)) {
            jdbcProperties.put("internal_logon", role);
        }
        jdbcProperties.put("useFetchSizeWithLongColumn", "true");
        // Out-of-band breaks are disabled only for the 12c formats.
        if (this.sqlFormat == SqlFormat.ORACLE_12C || this.sqlFormat == SqlFormat.ORACLE_12_2C_PLUS) {
            jdbcProperties.put("oracle.net.disableOob", "true");
        }
        // Custom properties go in last, so they override any key set above.
        jdbcProperties.putAll(getConnectionInfo().getCustomProperties());

        // The session opens before the JDBC connection. It is closed here if connecting fails,
        // otherwise by the editor's close action after the connection closes.
        ConnectionSession connection = createSession();

        try {
            // URL form is host:port, with "/service" appended only when a service name is set.
            Connection underlyingConnection = connect("jdbc:oracle:thin:@//" + connection.getHost() + ":" + connection.getPort() +
                    (Strings.isNullOrEmpty(getConnectionInfo().getServiceName()) ? "" : "/" + getConnectionInfo().getServiceName()),
                    jdbcProperties);
            return new OracleSession(this, getConnectionInfo(), underlyingConnection, this::createStatementBuilder, new OracleValueConverter())
                    .addCloseAction(connection::close);
        } catch (Exception e) {
            connection.close();
            throw e;
        }
    }
}
