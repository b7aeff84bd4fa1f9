package t3.eldanex.gui.quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.state.StateManager;
import t3.utils.gui.theming.ThemeSettings;

/**
 * The welcome page: the tab loads its page into the browser and fills it through the page's
 * functions.
 */
class QuickstartTabTest {

	@Test
	void pageLoadsAndShowsTheUpdatesOfTheTab() {
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			ThemeSettings.instance.applyTheme(display);
			StateManager.initialize();
			final QuickstartTab tab = QuickstartTab.create(shell);
			shell.setSize(900, 700);
			shell.open();
			waitFor(display, () -> tab.isPageLoaded() && Boolean.TRUE.equals(tab.browser.evaluate("return typeof updatePageText === 'function' && document.readyState === 'complete';")));
			assertEquals(Boolean.TRUE, tab.browser.evaluate("return typeof jQuery === 'function';"));

			final StringBuilder script = new StringBuilder();
			tab.appendTitle(script);
			tab.appendSubtitle(script);
			tab.appendAchievements(script);
			tab.appendLicenseSection(script);
			tab.appendHighlights(script);
			tab.runScript(script.toString());
			waitFor(display, () -> !"".equals(tab.browser.evaluate("return $('#page-title').text();")));

			assertTrue(((String) tab.browser.evaluate("return $('#page-title').text();")).startsWith("Welcome to "));
			assertTrue(((Number) tab.browser.evaluate("return $('#highlights-list li').length;")).intValue() >= 2);
			assertTrue(((Number) tab.browser.evaluate("return $('#mylicense-links li').length;")).intValue() >= 1);
			assertEquals(Boolean.FALSE, tab.browser.evaluate("return $('#recent-empty').hasClass('hidden');"));
		} finally {
			try {
				shell.dispose();
			} catch (NullPointerException e) {
				// the tab's base asks the main window, which this test doesn't open, on disposal
			}
		}
	}

	private static void waitFor(Display display, BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
	}
}
