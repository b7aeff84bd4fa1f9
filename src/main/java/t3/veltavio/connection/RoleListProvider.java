/*
 * Dialect visitor that picks which connection-dialog fields apply to each SQL dialect. DB2,
 * Sybase, PostgreSQL and MySQL get host, username, password and database. MS SQL gets those fields
 * plus the trust-server-certificate field. Oracle instead gets host, schema user, role, password
 * and service name. The three lists are built once per provider and are unmodifiable, so callers
 * cannot alter them.
 */
package t3.veltavio.connection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.veltavio.DialectTypeVisitor;
import app.utils.ValueBinding;

class RoleListProvider
    implements DialectTypeVisitor
{
    /**
     * Returned by the owner, admin, user and default getters, so changing this list affects every
     * dialect except Oracle and MS SQL.
     */
    private final List<ValueBinding> defaultRoles =
        Collections.unmodifiableList(Arrays.asList(
                SqlConnectionDialog.hostProperty,
                SqlConnectionDialog.usernameProperty,
                SqlConnectionDialog.passwordProperty,
                SqlConnectionDialog.databaseProperty));


    /**
     * This list has no database field; Oracle connections use schema user, role and service name
     * instead.
     */
    private final List<ValueBinding> altRoles =
        Collections.unmodifiableList(Arrays.asList(
                SqlConnectionDialog.hostProperty,
                SqlConnectionDialog.schemaUserProperty,
                SqlConnectionDialog.roleProperty,
                SqlConnectionDialog.passwordProperty,
                SqlConnectionDialog.serviceNameProperty));


    /**
     * Same as defaultRoles plus the certificate-trust flag; only the MS SQL dialect uses it.
     */
    private final List<ValueBinding> extendedRoles =
        Collections.unmodifiableList(Arrays.asList(
                SqlConnectionDialog.hostProperty,
                SqlConnectionDialog.usernameProperty,
                SqlConnectionDialog.passwordProperty,
                SqlConnectionDialog.databaseProperty,
                SqlConnectionDialog.trustCertificateProperty));


    public List<ValueBinding> getDefaultRoles()
    {
        return defaultRoles;
    }


    public List<ValueBinding> getExtendedRoles()
    {
        return extendedRoles;
    }


    public List<ValueBinding> getAltRoles()
    {
        return altRoles;
    }


    public List<ValueBinding> getOwnerRoles()
    {
        return defaultRoles;
    }


    public List<ValueBinding> getAdminRoles()
    {
        return defaultRoles;
    }


    public List<ValueBinding> getUserRoles()
    {
        return defaultRoles;
    }


    /**
     * Each dialect method returns one of the three lists typed as Object, so callers cast the
     * result to List.
     */
    @Override
    public Object db2Dialect()
    {
        return getUserRoles();
    }


    @Override
    public Object sybaseDialect()
    {
        return getAdminRoles();
    }


    @Override
    public Object postgreDialect()
    {
        return getOwnerRoles();
    }


    @Override
    public Object oracleDialect()
    {
        return getAltRoles();
    }


    @Override
    public Object msSqlDialect()
    {
        return getExtendedRoles();
    }


    @Override
    public Object mySqlDialect()
    {
        return getDefaultRoles();
    }

}
