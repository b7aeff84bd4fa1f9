package app.utils;

import java.util.List;
import java.util.function.Consumer;

import app.utils.connman.Connection2;

/** Basic utilities to handle bookmarks. */
public class ConnectionUtils {
	public static List merge(List primaryList, List addedSource) {
	    return ListUtil.dedupeNames(primaryList, addedSource);
	}

    /** Makes the names of connections with the same id unique (" (1)", " (2)" ...). */
    public static void sortConnections(List connections) {
        ListUtil.renameDuplicates(connections, new ElementNameAccessor());
    }

	/**
	 * A null name throws NullPointerException; a blank name, including whitespace only, gets a
	 * default name.
	 */
	public static void nameIfBlank(Connection2 t) {
		if (t.getName().isBlank()) {
			t.setName("unnamed connection");
		}
	}

	public static void nameAll(List _bookmarks) {
		// A non-Connection2 element makes the cast fail with ClassCastException.
		_bookmarks.forEach((Consumer<Connection2>) ConnectionUtils::nameIfBlank);
	}
}
