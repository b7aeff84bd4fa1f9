/*
 * Builds SqlDialectSettings for a target SQL format, refined by JDBC DatabaseMetaData when it is
 * given.
 */
package t3.utils.sqlexport;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.model.SqlDialectSettings;

public class SqlRestrictionsFactory {
    public static SqlDialectSettings createDefaultRestrictions(SqlFormat target) {
        return createRestrictions(target, null);
    }

    /**
     * With null metadata only the format's defaults apply. Otherwise the maximum table and column
     * name lengths and the identifier case storage are copied; JDBC reports a length of 0 when
     * there is no limit or it is unknown. On SQLException the error is logged and the settings are
     * returned with whatever setters already ran.
     */
    public static SqlDialectSettings createRestrictions(SqlFormat target, DatabaseMetaData md) {
        SqlDialectSettings restrictions = new SqlDialectSettings(target);
        if (md != null) {
            try {
                restrictions.setMaxTableNameLength(md.getMaxTableNameLength());
                restrictions.setMaxColumnNameLength(md.getMaxColumnNameLength());
                restrictions.setLowerCase(md.storesLowerCaseIdentifiers());
                restrictions.setUpperCase(md.storesUpperCaseIdentifiers());
            } catch (SQLException e) {
                Logger.error(e, "Error reading SQL restrictions from database metadata.");
            }
        }

        return restrictions;
    }
}
