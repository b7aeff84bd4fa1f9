/*
 * A saved find query that lives in the history and bookmark lists. It holds the filter, projection
 * and sort as text, plus limit, skip, a disk-use flag and collation text. It is built from
 * shell-style JSON through applyDocument, flattened to a map by toMap2 for XML storage, and
 * rebuilt from such maps by fromMap, which also restores ids, editor and target; copy uses that
 * round trip. toStorableMap and toXml blank online ids that the registry knows, and sameTextAs
 * compares only query content, not identity.
 */
package t3.utils.findquery;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import app.model.Displayable;
import app.model.Resource2;
import app.model.SpecificResourceType;
import app.utils.MongoUtils;
import app.utils.TextUtils2;
import app.utils.XStreamFactory;
import t3.utils.editor2.IndentFormattingStrategy;
import t3.utils.json.JsonCodec;
import t3.utils.settings.EditorTextSettings;

public class SavedQuery extends HistoryItem
{
    private String query = "";
    private String projection = "";
    private String sort = "";

    private int limit = 0;
    private int skip = 0;

    private boolean allowDiskUse = false;
    private String collation = null;

    /**
     * A null string leaves every field at its default and, unlike a parsed string, assigns no id.
     */
    public SavedQuery(final String mongoShellQuery)
    {
        if (mongoShellQuery == null) {
            return;
        }

        // Malformed JSON makes Document.parse throw, so no SavedQuery is created.
        final Document document = Document.parse(mongoShellQuery);
        applyDocument(document, null);
        setId(UUID.randomUUID());
    }

    private void applyDocument(
        final Document document, final UUID onlineResourceId)
    {
        if (document.containsKey(QueryField.QUERY.getFieldValue())) {
            // A query key that is present but holds null is stored as an empty string.
            query = document.getString(QueryField.QUERY.getFieldValue()) != null
                ? document.getString(QueryField.QUERY.getFieldValue()) : ("");
        }
        if (document.containsKey(QueryField.PROJECTION.getFieldValue())) {
            projection = document.getString(QueryField.PROJECTION.getFieldValue());
        }
        if (document.containsKey(QueryField.SORT.getFieldValue())) {
            sort = document.getString(QueryField.SORT.getFieldValue());
        }
        if (document.containsKey(QueryField.LIMIT.getFieldValue())) {
            // toInteger gives -1 for values that are neither String nor Integer, and negative
            // results are ignored. So a limit of "20" becomes 20, while a Long or a negative
            // number keeps the current value.
            final Integer parsedLimit =
                toInteger(document.get(QueryField.LIMIT.getFieldValue()));

            if (parsedLimit >= 0) {
                limit = parsedLimit;
            }
        }
        if (document.containsKey(QueryField.SKIP.getFieldValue())) {
            final Integer parsedSkip =
                toInteger(document.get(QueryField.SKIP.getFieldValue()));

            if (parsedSkip >= 0) {
                skip = parsedSkip;
            }
        }
        if (document.containsKey(QueryField.NAME.getFieldValue())) {
            setName(document.getString(QueryField.NAME.getFieldValue()));
        }
        // Timestamps are read as Long epoch milliseconds, which is the form toMap2 writes.
        if (document.containsKey(QueryField.TIMESTAMP.getFieldValue())) {
            setTimestamp(Instant.ofEpochMilli(
                document.getLong(QueryField.TIMESTAMP.getFieldValue())));
        }
        // These two fields are checked by value rather than by key. A null allowDiskUse keeps
        // false, and collation is taken only when it is stored as a String.
        if (document.get(QueryField.ALLOW_DISK_USE.getFieldValue()) != null) {
            allowDiskUse = document.getBoolean(QueryField.ALLOW_DISK_USE.getFieldValue());
        }
        if (document.get(QueryField.COLLATION.getFieldValue()) instanceof String) {
            collation = document.getString(
                QueryField.COLLATION.getFieldValue());
        }
        // This overwrites any online id. The constructor passes null, and fromMap sets the real id
        // afterwards.
        setOnlineId(onlineResourceId);
    }

    public static SavedQuery fromMap(
        final Map map, final AtomicBoolean updatedOnlineId)
    {
        final Document document = new Document(map);

        // The map is turned back into shell JSON and parsed by the constructor, so every query
        // field passes through the same applyDocument rules.
        final String shellQuery = MongoUtils.toShellJson(document);

        final SavedQuery savedQuery = new SavedQuery(shellQuery);
        // Blank names get a numbered placeholder from the counter in BookmarkStore, which is
        // incremented for each blank name.
        if (StringUtils.isBlank(savedQuery.getName())) {
            BookmarkStore.blankNameCount++;
            savedQuery.setName("Acme Blank Bookmark Entry " + BookmarkStore.blankNameCount);
        }

        // An empty or missing id string means no online id; a malformed one makes UUID.fromString
        // throw.
        String onlineResourceIdString = (String) map.get(onlineIdKey());
        UUID onlineResourceId = onlineResourceIdString == null
            || onlineResourceIdString.isEmpty()
            ? null
            : UUID.fromString(onlineResourceIdString);

        savedQuery.setOnlineId(onlineResourceId);
        savedQuery.setModifiedBy((String) map.get(modifiedByKey()));

        savedQuery.restoreTarget(map);

        String resourceIdString = (String) map.get(idKey());
        UUID resourceId = (resourceIdString == null || resourceIdString.isEmpty())
            ? null
            : UUID.fromString(resourceIdString);
        // An entry stored without an id gets a new random one, and updatedOnlineId is set to true
        // to report that an id was generated.
        if (resourceId == null) {
            resourceId = UUID.randomUUID();
            updatedOnlineId.set(true);
        }

        savedQuery.setId(resourceId);

        return savedQuery;
    }

    public SavedQuery copy()
    {
        // do a map round-trip to make a copy
        final SavedQuery copy = fromMap(toMap2(), new AtomicBoolean());
        // The round trip keeps the original id, so the copy gets a fresh one, and its modifiedBy
        // is cleared.
        copy.setId(UUID.randomUUID());
        copy.setModifiedBy(null);
        return copy;
    }

    private Integer toInteger(final Object object)
    {
        // The value starts at -1, so unsupported types fall below the zero threshold in
        // applyDocument and are ignored. A non-numeric string throws NumberFormatException.
        Integer value = -1;
        // stored values may be strings
        if (object instanceof String) {
            value = Integer.parseInt((String) object);
        } else if (object instanceof Integer) {
            value = (Integer) object;
        }

        return value;
    }

    public Map toMap2()
    {
        final Map map = new HashMap();

        map.put(idKey(),
            getId() != null ? getId().toString() : "");
        map.put(onlineIdKey(),
            TextUtils2.toStringOrEmpty(getOnlineId()));
        map.put(modifiedByKey(), getModifiedBy());

        map.put(QueryField.QUERY.getFieldValue(), query);
        map.put(QueryField.PROJECTION.getFieldValue(), projection);
        map.put(QueryField.SORT.getFieldValue(), sort);
        // Limit and skip are stored as strings; toInteger parses them back on load.
        map.put(QueryField.LIMIT.getFieldValue(), Integer.toString(limit));
        map.put(QueryField.SKIP.getFieldValue(), Integer.toString(skip));

        // Collation may be null here; the map then keeps the key with a null value.
        map.put(QueryField.ALLOW_DISK_USE.getFieldValue(), allowDiskUse);
        map.put(QueryField.COLLATION.getFieldValue(), collation);

        // Optional
        if (name != null) {
            map.put(QueryField.NAME.getFieldValue(), name);
        }
        if (getTimestamp() != null) {
            map.put(QueryField.TIMESTAMP.getFieldValue(),
                getTimestamp().toEpochMilli());
        }
        // The target is stored as a Gson JSON string of its own map.
        if (target != null) {
            map.put(targetKey(),
                JsonCodec.getGson().toJson(target.toMap()));
        }
        return map;
    }

    public Map toStorableMap()
    {
        Map map = toMap2();

        final Object onlineId = map.get(onlineIdKey());
        // An online id that the registry reports as local or known is blanked before storage. A
        // non-UUID string here makes UUID.fromString throw.
        if (!StringUtils.isBlank((String) onlineId)) {
            if (ResourceRegistry.isLocalOrKnown(UUID.fromString((String) onlineId))) {
                map.put(onlineIdKey(), "");
            }
        }
        return map;
    }

    @Override
    public boolean sameTextAs(final HistoryItem item)
    {
        if (item instanceof SavedQuery) {
            final SavedQuery otherQuery = (SavedQuery) item;

            // Collations are compared first, treating null as a value of its own. The text fields
            // are then compared after trimming, so "{a: 1} " matches "{a: 1}".
            if (collation == null) {
                if (otherQuery.collation != null) {
                    return false;
                }
            } else if (!collation.equals(otherQuery.collation)) {
                return false;
            }

            return
                query.trim().equals(otherQuery.query.trim()) &&
                    projection.trim().equals(otherQuery.projection.trim()) &&
                    sort.trim().equals(otherQuery.sort.trim()) &&
                    limit == otherQuery.limit &&
                    skip == otherQuery.skip &&
                    allowDiskUse == otherQuery.allowDiskUse;
        }
        return false;
    }

    public String describe()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("Query: ");
        sb.append(query);
        sb.append(" Projection: ");
        sb.append(projection);
        sb.append(" Sort: ");
        sb.append(sort);
        sb.append(" Skip: ");
        sb.append(skip);
        sb.append(" Limit: ");
        sb.append(limit);
        sb.append(" Allow Disk Use: ");
        sb.append(allowDiskUse);
        return sb.toString();
    }

    public String describeEscaped()
    {
        // Query, projection, sort and collation are reformatted using the editor's tab width. The
        // collation line is added only when collation is non-empty.
        final int tabWidth = EditorTextSettings.getInstance().getEditorTabWidth();
        final IndentFormattingStrategy strategy = new IndentFormattingStrategy(tabWidth);

        final StringBuilder sb = new StringBuilder();
        sb.append("Query: ");
        sb.append(strategy.format(query));
        sb.append(System.lineSeparator());

        sb.append("Projection: ");
        sb.append(strategy.format(projection));
        sb.append(System.lineSeparator());

        sb.append("Sort: ");
        sb.append(strategy.format(sort));
        sb.append(System.lineSeparator());

        sb.append("Skip: ");
        sb.append(skip);
        sb.append(" Limit: ");
        sb.append(limit);
        sb.append(System.lineSeparator()).append(System.lineSeparator());

        sb.append("Allow Disk Use: ");
        sb.append(allowDiskUse);

        if (!Strings.isNullOrEmpty(collation)) {
            sb.append(System.lineSeparator());
            sb.append("Collation: ").append(strategy.format(collation));
        }
        return sb.toString();
    }

    @Override
    public SpecificResourceType getResourceType()
    {
        return queryType();
    }

    public static SpecificResourceType queryType()
    {
        return SpecificResourceType.QUERY;
    }

    @Override
    public ResourceRegistry getResourceKind()
    {
        return ResourceRegistry.secondary;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SavedQuery that = (SavedQuery) o;
        // Equality needs both the same query content and equal HistoryItem state.
        return sameTextAs(that)
            && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        // Combines the superclass hash with the content fields and the name.
        return Objects.hash(super.hashCode(),
            query, projection, sort,
            limit, skip,
            name, allowDiskUse, collation);
    }

    public String getQuery()
    {
        return query;
    }

    public String getProjection()
    {
        return projection;
    }

    public String getSort()
    {
        return sort;
    }

    public int getLimit()
    {
        return limit;
    }

    public int getSkip()
    {
        return skip;
    }

    public boolean isAllowDiskUse()
    {
        return allowDiskUse;
    }

    public String getCollation()
    {
        return collation;
    }

    @Override
    public String toXml()
    {
        // Serializes toStorableMap, so online ids the registry knows are already blanked in the
        // XML.
        return XStreamFactory.createXStream()
            .toXML(toStorableMap());
    }

    @Override
    public Displayable getSpecificType()
    {
        return getResourceType();
    }

    @Override
    public Resource2 duplicate()
    {
        return copy();
    }
}
