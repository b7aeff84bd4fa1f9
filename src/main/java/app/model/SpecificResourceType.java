/*
 * Enumerates the specific kinds of saved resource. Each constant carries its JSON type string, a
 * raw factory from a map and an AtomicBoolean to a Resource2, an icon and a display description.
 * Only the first five constants have working factories, icons and descriptions. The SQL dialect
 * constants reuse SqlFormat names as their type strings, and their factories return null.
 */
package app.model;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import t3.eldanex.gui.aggregation.AggregationStageEntry;
import eldanex.gui.recent.FolderItem;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import t3.eldanex.gui.sqltab.SqlBookmark;
import app.veltavio.SqlFormat;
import t3.utils.findquery.SavedQuery;
import t3.utils.gui.icons.GuiIcon;

public enum SpecificResourceType implements Displayable {

  FOLDER("folder", (BiFunction<Map, AtomicBoolean, Resource2>) FolderItem::fromMap, GuiIcon.OpenConnectionsTreeFolder, "queries folder"),
  AGGREGATION("aggregation", (BiFunction<Map, AtomicBoolean, Resource2>) AggregationStageEntry::fromMap, GuiIcon.AggregationQuery, "aggregation query"),
  QUERY("query", (BiFunction<Map, AtomicBoolean, Resource2>) SavedQuery::fromMap, GuiIcon.QueryBookmark, "query"),
  SCRIPT("script", (BiFunction<Map, AtomicBoolean, Resource2>) ScriptHistoryEntry::fromMap, GuiIcon.IntelliShellTreeIcon, "IntelliShell script"),
  SQL_QUERY("sqlquery", (BiFunction<Map, AtomicBoolean, Resource2>) SqlBookmark::fromMap, GuiIcon.SQLQuery, "SQL query"),
  /**
   * Dialect constants have no icon or description, so getIcon and getDescription return null for
   * them.
   */
  MYSQL(SqlFormat.MYSQL.name(), (jsonObject, aBoolean) -> null, null, null),
  MYSQL_5_7(SqlFormat.MYSQL_5_7.name(), (jsonObject, aBoolean) -> null, null, null),
  MSSQL(SqlFormat.MSSQL.name(), (jsonObject, aBoolean) -> null, null, null),
  MSSQL_2016(SqlFormat.MSSQL_2016.name(), (jsonObject, aBoolean) -> null, null, null),
  ORACLE(SqlFormat.ORACLE.name(), (jsonObject, aBoolean) -> null, null, null),
  ORACLE_12C(SqlFormat.ORACLE_12C.name(), (jsonObject, aBoolean) -> null, null, null),
  ORACLE_12_2C_PLUS(SqlFormat.ORACLE_12_2C_PLUS.name(), (jsonObject, aBoolean) -> null, null, null),
  POSTGRE(SqlFormat.POSTGRE.name(), (jsonObject, aBoolean) -> null, null, null),
  POSTGRE_9_2(SqlFormat.POSTGRE_9_2.name(), (jsonObject, aBoolean) -> null, null, null),
  SYBASE(SqlFormat.SYBASE.name(), (jsonObject, aBoolean) -> null, null, null),
  DB2(SqlFormat.DB2.name(), (jsonObject, aBoolean) -> null, null, null),
  /**
   * Fallback for unrecognised type strings; its factory also returns null.
   */
  UNKNOWN("unknown", (jsonObject, aBoolean) -> null, null, null);

  private final String specificType;
  private final String typeDescription;
  private final GuiIcon icon;
  /**
   * Raw BiFunction, so callers must supply a Map and an AtomicBoolean and cast the result
   * themselves.
   */
  private final BiFunction constructor;


  SpecificResourceType(final String specificType, final BiFunction constructor, final GuiIcon icon, final String typeDescription) {
    this.specificType = specificType;
    this.constructor = constructor;
    this.icon = icon;
    this.typeDescription = typeDescription;
  }


  public String getSpecificTypeString() {
    return specificType;
  }


  @Override
  public GuiIcon getIcon() {
    return icon;
  }


  @Override
  public String getDescription() {
    return typeDescription;
  }


  public BiFunction getConstructor() {
    return constructor;
  }


  public static SpecificResourceType fromJsonString(final String typeString) {
    // Exact, case-sensitive match with the first hit winning. For example, "sqlquery" gives
    // SQL_QUERY, while "SqlQuery" or null gives UNKNOWN.
    return Arrays.stream(values()).filter(it -> it.getSpecificTypeString().equals(typeString)).findFirst().orElse(UNKNOWN);
  }
}
