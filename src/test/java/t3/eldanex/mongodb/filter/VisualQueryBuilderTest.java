package t3.eldanex.mongodb.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.schema.FieldIndex;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StateManager;
import app.utils.state.StatefulObject;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.mapping.aggregate.FindQuery;

/** The filter of a collection tab loaded into the visual query builder, which gives it back as query text. */
class VisualQueryBuilderTest {

	/** A shell on the display with the settings' theme applied, as the main window's start applies it. */
	static Shell themedShell() throws Exception {
		if (StateManager.getInstance() == null)
			StateManager.initializeAt(java.nio.file.Files.createTempDirectory("state").resolve("state"));
		ThemeSettings.instance.setTheme(AppProperties.getInstance().getTheme());
		Display display = Display.getDefault();
		ThemeSettings.instance.applyTheme(display);
		return new Shell(display);
	}

	@Test
	void loadedQueryComesBackAsQueryText() throws Exception {
		Shell shell = themedShell();
		try {
			String[] texts = new String[3];
			VisualQueryBuilder builder = VisualQueryBuilder.create(shell, q -> texts[0] = (String) q,
					p -> texts[1] = (String) p, s -> texts[2] = (String) s, () -> { });
			builder.setQuery(FindQuery.create("shop", "items").findJson("{qty: {$gt: 1.5}, name: 'item5', tags: {$in: ['a', 'b']}}", null));

			assertEquals(Document.parse("{qty: {$gt: 1.5}, name: 'item5', tags: {$in: ['a', 'b']}}"), Document.parse(builder.getQuery()));
			// the builder's edits reach the query editor only with the builder's licence feature
			assertNull(texts[0]);
		} finally {
			// disposing the builder's combos saves their state through the main window, which this test has none of
			shell.setVisible(false);
		}
	}

	@Test
	void sampledFieldsAreOfferedByTheirDottedPaths() throws Exception {
		Shell shell = themedShell();
		try {
			VisualQueryBuilder builder = VisualQueryBuilder.create(shell, q -> { }, p -> { }, s -> { }, () -> { });
			builder.setFieldInfo(FieldIndex.fromDocuments(List.of(Document.parse("{name: 'x', address: {city: 'y'}}")), true));

			assertArrayEquals(new String[] { "address", "address.city", "name" }, builder.fieldPaths);
		} finally {
			shell.setVisible(false);
		}
	}

	@Test
	void restoredRulesKeepTheirOptionsAndBounds() throws Exception {
		Shell shell = themedShell();
		try {
			VisualQueryBuilder builder = VisualQueryBuilder.create(shell, q -> { }, p -> { }, s -> { }, () -> { });
			builder.setQuery(FindQuery.create("shop", "items").findJson("{$text: {$search: 'abc', $language: 'fr', $caseSensitive: true, $diacriticSensitive: true}, qty: {$gte: 2.5, $lte: 9.5}}", null));
			AppState saved = builder.saveOwnState();

			// a restored collection tab builds its builder from the builder's saved state
			Consumer<Object> none = x -> { };
			Runnable run = () -> { };
			VisualQueryBuilder restored = (VisualQueryBuilder) StatefulObject.instantiate(VisualQueryBuilder.class, saved,
					new KeyValues("parent", shell, "setQueryBase", none, "setQueryProjection", none, "setQuerySort", none, "runQuery", run));

			assertEquals(Document.parse("{$text: {$search: 'abc', $language: 'fr', $caseSensitive: true, $diacriticSensitive: true}, qty: {$gte: 2.5, $lte: 9.5}}"),
					Document.parse(restored.getQuery()));
		} finally {
			shell.setVisible(false);
		}
	}
}
