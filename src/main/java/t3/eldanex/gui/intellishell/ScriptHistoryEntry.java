/*
 * History entry for a saved script that can be rebuilt from a stored map and copied. fromMap reads
 * the timestamp, script, name, parent id, modifier and target. Entries lacking an id get a random
 * one, and a flag reports this to the caller. duplicate round-trips through buildMap and fromMap,
 * then takes a fresh id and clears the modifier. The type queries resolve to the SCRIPT resource
 * type and the script/scripts names.
 */
package t3.eldanex.gui.intellishell;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import app.model.Displayable;
import app.model.Resource2;
import app.model.SpecificResourceType;
import app.utils.NamedItem;

public class ScriptHistoryEntry
	extends HistoryItem
{
	public ScriptHistoryEntry(String script_, Instant timestamp_)
	{
		super(script_, timestamp_);
	}

	public static ScriptHistoryEntry fromMap(Map map_, AtomicBoolean idsUpdated_)
	{
		final Object tstampObj = map_.get(timestampKey());
		Instant timestamp = null;

		if (tstampObj instanceof Long)
			timestamp = Instant.ofEpochMilli((Long) tstampObj);

		final String script = String.valueOf(map_.get(scriptType().getSpecificTypeString()));
		final ScriptHistoryEntry entry = new ScriptHistoryEntry(script, timestamp);
		// A missing name becomes the string "null", which isBlank does not catch; only empty or
		// whitespace names get a numbered placeholder.
		String name = String.valueOf(map_.get(nameKey()));

		if (StringUtils.isBlank(name))
		{
			// The counter is a shared static, so placeholder numbers keep rising across all loads:
			// the first and second blank names get 1 and 2.
			ScriptBookmarkStore.blankNameCount++;
			name = "Acme Blank Bookmark Entry " + ScriptBookmarkStore.blankNameCount;
		}

		entry.setName(name);
		UUID id = null;
		final String parentIdStr = (String) map_.get(parentIdKey());

		// A missing or empty parent id means no parent; a malformed string makes UUID.fromString
		// throw IllegalArgumentException.
		if ( (parentIdStr == null) || parentIdStr.isEmpty())
			id = null;
		else
			id = UUID.fromString(parentIdStr);

		entry.setParentId(id);
		entry.setModifiedBy((String) map_.get(modifiedByKey()));
		entry.restoreTarget(map_);
		final String idStr = (String) map_.get(idKey());

		if ( (idStr == null) || idStr.isEmpty())
			id = null;
		else
			id = UUID.fromString(idStr);

		// Entries stored without an id get a fresh one; the caller is told through the flag
		if (id == null)
		{
			id = UUID.randomUUID();
			idsUpdated_.set(true);
		}

		entry.setId(id);
		return entry;
	}

	public ScriptHistoryEntry duplicate()
	{
		// The throwaway flag discards the id-regenerated signal, because the id is replaced on the
		// next line anyway.
		final ScriptHistoryEntry builder = fromMap(buildMap(), new AtomicBoolean());
		builder.setId(UUID.randomUUID());
		builder.setModifiedBy(null);
		return builder;
	}

	@Override
	public SpecificResourceType getResourceType()
	{
		return scriptType();
	}

	public static SpecificResourceType scriptType()
	{
		return SpecificResourceType.SCRIPT;
	}

	@Override
	public ResourceRegistry getResourceKind()
	{
		return ResourceRegistry.fallback;
	}

	public static NamedItem queryTypeNames()
	{
		return new NamedItem("script", "scripts");
	}

	@Override
	public NamedItem getTypeNames()
	{
		return queryTypeNames();
	}

	@Override
	public Displayable getSpecificType()
	{
		return getResourceType();
	}

	@Override
	public Resource2 copyEntry()
	{
		return duplicate();
	}
}
