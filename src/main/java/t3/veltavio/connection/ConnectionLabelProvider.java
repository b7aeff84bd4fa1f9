/*
 * Builds the kind label for a SqlConnection, one result per dialect. SqlConnection.getKindLabel
 * has its SqlFormat visit this provider. DB2, Sybase, PostgreSQL, MS SQL and MySQL all end in
 * describeWithRole, which shows the username and the first server. Oracle shows the service name
 * in place of the username. Every path returns an empty string when there are no servers.
 */
package t3.veltavio.connection;

import java.util.List;

import app.veltavio.DialectTypeVisitor;
import t3.utils.connman.server.ServerAddress2;

class ConnectionLabelProvider
    implements DialectTypeVisitor
{
    final SqlConnection info;

    ConnectionLabelProvider(SqlConnection info)
    {
        this.info = info;
    }


    /**
     * Formats "<username> @ <host-port of first server>". For example, username "scott" and a
     * first server whose getHostPort gives "db1:3306" produce "scott @ db1:3306". Returns "" when
     * the server list is null or empty, so callers never get null.
     */
    private String describeWithRole()
    {
        String label = "";

        List<ServerAddress2> roles = info.getServers();
        if (roles != null && !roles.isEmpty()) {
            String role = info.getUsername();
            String host = roles.get(0).getHostPort();

            label = String.format("%s @ %s", role, host);
        }

        return label;
    }


    /**
     * The public text methods delegate to describeWithRole, except serviceLabelText; the dialect
     * methods below choose among them.
     */
    public String labelText()
    {
        return describeWithRole();
    }


    public String titleText()
    {
        return describeWithRole();
    }


    /**
     * Unlike describeWithRole, this shows the service name instead of the username; like it,
     * this returns an empty string when the server list is null or empty.
     */
    public String serviceLabelText()
    {
        List<ServerAddress2> servers = info.getServers();
        if (servers == null || servers.isEmpty()) {
            return "";
        }
        return String.format(
            "%s @ %s",
            info.getServiceName(),
            ((ServerAddress2) info.getServers().get(0)).getHostPort());
    }


    public String descriptionText()
    {
        return describeWithRole();
    }


    public String tooltipText()
    {
        return describeWithRole();
    }


    public String summaryText()
    {
        return describeWithRole();
    }


    /**
     * The visitor methods return Object, and SqlConnection.getKindLabel casts the result to
     * String, so each one must return a String.
     */
    @Override
    public Object db2Dialect()
    {
        return summaryText();
    }


    @Override
    public Object sybaseDialect()
    {
        return tooltipText();
    }


    @Override
    public Object postgreDialect()
    {
        return descriptionText();
    }


    /**
     * Oracle is the only dialect labelled with the service name rather than the username.
     */
    @Override
    public Object oracleDialect()
    {
        return serviceLabelText();
    }


    @Override
    public Object msSqlDialect()
    {
        return titleText();
    }


    @Override
    public Object mySqlDialect()
    {
        return labelText();
    }

}
