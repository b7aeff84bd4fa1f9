/*
 * Oracle connection roles, stored as strings. NONE maps to "" and displays as "default"; the other
 * roles use their constant names. Any unknown or null string parses back to NONE.
 */
package t3.veltavio.connection;

import java.util.Arrays;

public enum OracleRole
{
    NONE, SYSDBA, SYSOPER, SYSBACKUP, SYSDG, SYSKM, SYSASM;


    public String getDisplayString()
    {
        return (this == NONE) ? "default" : name();
    }


    public String toRoleString()
    {
        return (this == NONE) ? "" : name();
    }


    public static OracleRole fromRoleString(String value)
    {
        return Arrays.stream(values())
            .filter(role -> role.toRoleString().equals(value))
            .findFirst()
            .orElse(NONE);
    }

}
