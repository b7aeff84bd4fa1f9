package t3.utils.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.custom.StyledText;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import eldanex.mongodb.app.LaunchedApp;

/**
 * The "What's this?" page of a Visual Explain step, a markdown text shown in a BrowserPanel, as it shows
 * where no browser can be used: as plain text.
 */
class MarkdownInfoJobsTest {

	@BeforeAll
	static void start() throws Exception {
		LaunchedApp.start();
		// as after a browser that failed to open: every later panel shows plain text
		Field failed = BrowserPanel.class.getDeclaredField("browserFailed");
		failed.setAccessible(true);
		failed.set(null, true);
	}

	@AfterAll
	static void stop() {
		LaunchedApp.stop();
	}

	@Test
	void aStepsHeadlineStaysOnItsOwnLineAboveItsText() throws Exception {
		String markdown = new String(getClass().getResourceAsStream("/t3/explain/info/steps/FilterStageStep.md").readAllBytes(), StandardCharsets.UTF_8);
		// as ExplainCanvas opens a step's description
		BrowserPanel panel = new BrowserPanel(LaunchedApp.shell, "Filter", markdown);
		panel.open();
		StyledText text = LaunchedApp.find(panel.getShell(), StyledText.class, t -> t.getText().contains("Documents are checked"));
		assertEquals("Filter\n\nDocuments are checked against the part of the query condition that the index could not answer; "
				+ "those that do not match are dropped.", text.getText());
		panel.close();
	}
}
