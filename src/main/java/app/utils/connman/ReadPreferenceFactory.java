package app.utils.connman;

import java.util.List;

import com.mongodb.ReadPreference;
import com.mongodb.TagSet;

/**
 * Builds the driver's read preference for a connection's read preference mode and tag sets.
 */
public final class ReadPreferenceFactory {

	private ReadPreferenceFactory() {
	}

	/**
	 * Tag sets apply to every mode but primary; for primary they are left out.
	 */
	public static ReadPreference create(ReadPreferenceMode mode, List<TagSet> tagSets) {
		// A null mode falls back to the default mode.
		final String name = (mode == null ? ReadPreferenceMode.DEFAULT : mode).toUriString();
		// Primary takes no tag sets, so for primary, and when no tag sets are given, only the mode
		// name is passed.
		if (tagSets == null || tagSets.isEmpty() || mode == ReadPreferenceMode.PRIMARY) {
			return ReadPreference.valueOf(name);
		}
		return ReadPreference.valueOf(name, tagSets);
	}
}
