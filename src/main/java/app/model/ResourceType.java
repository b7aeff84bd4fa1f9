/*
 * Lists the kinds of shareable resources. Each kind has its JSON tag, a factory that rebuilds the
 * resource from text, an icon and a description. fromJsonString maps a tag back to a kind and
 * falls back to UNKNOWN.
 */
package app.model;

import java.util.Arrays;

import eldanex.gui.recent.HistoryItem;
import app.task2.Task;
import app.utils.connman.Connection2;
import t3.utils.gui.icons.GuiIcon;

public enum ResourceType implements Displayable {

   /**
    * Both connection kinds share Connection2::deserialize and differ only in tag, icon and
    * description.
    */
   MONGODB_CONNECTION("mongodb_connection", Connection2::deserialize, GuiIcon.OpenConnectionsTreeConnection, "connection"),
   SQL_CONNECTION("sql_connection", Connection2::deserialize, GuiIcon.OpenConnectionsTreeSQLConnection, "SQL connection"),
   BOOKMARK("bookmark", HistoryItem::createResource, GuiIcon.Bookmark, "query"),
   TASK("task", Task::fromXml, GuiIcon.Tasks, "task"),
   /**
    * Catch-all kind: its factory ignores its arguments and returns null, and it has no icon and an
    * empty description.
    */
   UNKNOWN("unknown", (c, b) -> null, null, "");

   private final String                jsonType;
   private final String                typeDescription;
   private final GuiIcon               icon;
   private final ResourceFactory constructor;

   ResourceType(final String jsonType, final ResourceFactory constructor, final GuiIcon icon, final String typeDescription) {
      this.jsonType = jsonType;
      this.constructor = constructor;
      this.icon = icon;
      this.typeDescription = typeDescription;
   }

   public String getJsonType() {
      return jsonType;
   }

   @Override
   public GuiIcon getIcon() {
      return icon;
   }

   @Override
   public String getDescription() {
      return typeDescription;
   }

   public ResourceFactory getConstructor() {
      return constructor;
   }

   public static ResourceType fromJsonString(final String str) {
      // Matching is exact and case-sensitive. For example, "task" gives TASK, but "Task", null or
      // any tag not listed gives UNKNOWN.
      return Arrays.stream(ResourceType.values()).filter(s -> s.getJsonType().equals(str)).findFirst().orElse(UNKNOWN);
   }
}
