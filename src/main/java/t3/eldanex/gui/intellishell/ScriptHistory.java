/*
 * Lazily created singleton list of script history, saved under the "scripts" key in its own
 * settings file. loadItems reads the saved maps and turns each one into a ScriptHistoryEntry.
 */
package t3.eldanex.gui.intellishell;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.HistoryList;

public class ScriptHistory
	extends HistoryList
{
	private static ScriptHistory instance;

	private ScriptHistory()
	{
	}

	public static ScriptHistory getInstance()
	{
		if (instance == null)
		{
			instance = new ScriptHistory();
		}

		return instance;
	}

	@Override
	protected String getListKey()
	{
		return "scripts";
	}

	@Override
	protected String getFileName()
	{
		return "script-history.settings";
	}

	@Override
	protected List loadItems()
	{
		final List map = loadFromFile();

		// A null result from the file load is passed on as is rather than as an empty list.
		if (map == null)
		{
			return null;
		}

		final List items = new ArrayList();

		for (final Object elem : map)
		{
			final Map itemMap = (Map) elem;
			final Object tstampObj = itemMap.get(HistoryItem.timestampKey());
			Instant timestamp = null;

			// Only a Long is read as epoch milliseconds; any other or absent value leaves the
			// timestamp null before the list goes to assignMissingTimestamps.
			if (tstampObj instanceof Long)
				timestamp = Instant.ofEpochMilli((Long) tstampObj);

			// String.valueOf turns a missing script into the text "null" rather than null.
			final String script = String.valueOf(itemMap.get(ScriptHistoryEntry.scriptType().getSpecificTypeString()));
			items.add(new ScriptHistoryEntry(script, timestamp));
		}

		return assignMissingTimestamps(items);
	}
}
