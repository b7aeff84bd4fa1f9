/*
 * History entry for an aggregation query, created either from fresh query text or from a stored
 * map. fromMap rebuilds the timestamp, target, name, parent id, modifier and id, and sets the
 * caller's changed flag when it has to generate a missing id. copyAsNew goes through buildMap and
 * fromMap, then gives the copy a new id and clears its modifier. The resource type reported is
 * always AGGREGATION.
 */
package t3.eldanex.gui.aggregation;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import app.model.Displayable;
import app.model.Resource2;
import app.model.SpecificResourceType;

public class AggregationStageEntry extends HistoryItem {
   public AggregationStageEntry(String target, Instant timestamp) {
      super(target, timestamp);
   }

   /**
    * The timestamp is kept only if stored as a Long of epoch milliseconds; any other type leaves
    * it null. For example, 1500L becomes 1.5 seconds past the epoch.
    */
   public static AggregationStageEntry fromMap(Map map, AtomicBoolean changed) {
      Object timestampValue = map.get(timestampKey());
      Instant timestamp = null;
      if (timestampValue instanceof Long) {
         timestamp = Instant.ofEpochMilli((Long)timestampValue);
      }

      // The query text sits under the key named by the entry type's specific type string.
      String target = String.valueOf(map.get(entryType().getSpecificTypeString()));
      AggregationStageEntry entry = new AggregationStageEntry(target, timestamp);
      String name = String.valueOf(map.get(nameKey()));
      if (StringUtils.isBlank(name)) {
         // The counter lives in AggregationBookmarkStore and is shared by all loads, so each blank
         // name gets the next number and two blank entries never share a placeholder.
         ++AggregationBookmarkStore.blankNameCount;
         name = "Nimbus Blank Bookmark Entry " + AggregationBookmarkStore.blankNameCount;
      }

      entry.setName(name);
      String parentId = (String)map.get(parentIdKey());
      // A missing or empty parent id becomes null; a non-empty string that is not a UUID makes
      // UUID.fromString throw IllegalArgumentException.
      entry.setParentId(parentId != null && !parentId.isEmpty() ? UUID.fromString(parentId) : null);
      entry.setModifiedBy((String)map.get(modifiedByKey()));
      entry.restoreTarget(map);
      String idValue = (String)map.get(idKey());
      UUID id = idValue != null && !idValue.isEmpty() ? UUID.fromString(idValue) : null;
      // Entries stored without an id get a new one, and the caller is told the data changed.
      if (id == null) {
         id = UUID.randomUUID();
         changed.set(true);
      }

      entry.setId(id);
      return entry;
   }

   public AggregationStageEntry copyAsNew() {
      // The changed flag from this round trip is thrown away, because the id is replaced right
      // after anyway.
      AggregationStageEntry copy = fromMap(this.buildMap(), new AtomicBoolean());
      copy.setId(UUID.randomUUID());
      copy.setModifiedBy((String)null);
      return copy;
   }

   /**
    * A new entry for the given query text, stamped now and given a fresh id; the flag tells the
    * caller that the entry is not stored yet.
    */
   public static AggregationStageEntry fromQuery(String query, AtomicBoolean changed) {
      AggregationStageEntry entry = new AggregationStageEntry(query, Instant.now());
      entry.setId(UUID.randomUUID());
      changed.set(true);
      return entry;
   }

   public void updateTimestamp() {
      setTimestamp(Instant.now());
   }

   /**
    * True when the other entry holds the same aggregate query text.
    */
   public boolean hasSameQuery(AggregationStageEntry other) {
      return other != null && Objects.equals(getContent(), other.getContent());
   }

   @Override
   public SpecificResourceType getResourceType() {
      return entryType();
   }

   public static SpecificResourceType entryType() {
      return SpecificResourceType.AGGREGATION;
   }

   @Override
   public ResourceRegistry getResourceKind() {
      return ResourceRegistry.quaternary;
   }

   @Override
   public Displayable getSpecificType() {
      return this.getResourceType();
   }

   @Override
   public Resource2 copy() {
      return this.copyAsNew();
   }
}
