package t3.utils.ad.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The default collection view is saved in the settings as its properties string and read back.
 */
class ViewModeTest {

	@Test
	void savedStringReadsBackAsTheSameView() {
		for (ViewMode mode : ViewMode.values()) {
			assertEquals(mode, ViewMode.fromPropertiesString(mode.toPropertiesString()), mode.name());
		}
	}

	@Test
	void unknownStringFallsBackToTreeView() {
		// A string no view writes falls back to TREE_VIEW instead of failing.
		assertEquals(ViewMode.TREE_VIEW, ViewMode.fromPropertiesString("JSON_VIEW"));
	}
}
