/*
 * Hosts an embedded browser page. allowsClose reports false, while close(force) always returns
 * true. The constructor creates the browser; on SWTError it disposes the half-built page and
 * rethrows. When a theme is applied the browser stays hidden until runScript shows it. runScript
 * queues work on the UI thread; when the page text contains the executeOnLoad() call, it evaluates
 * the script and stores the current version date as the highest one shown.
 */
package app.eldanex.gui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.gui.Lifecycle;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.BaseComposite;

public abstract class WhatsNewPage extends BaseComposite implements Lifecycle {
	protected final Browser browser;


	public boolean allowsClose() {
		return false;
	}

	/** Nothing to save: the tab holding the page may always close. */
	@Override
	public boolean close(boolean force) {
		return true;
	}

	protected WhatsNewPage(Composite parent) throws SWTError {
		super(parent, 0);

		this.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		// Takes the background from the theme key, with system white as the fallback.
		this.setBackground(Theme.resolveColorFrom("quickstart-background", this.getDisplay().getSystemColor(SWT.COLOR_WHITE)));

		try {
			this.browser = new Browser(this, 0);
		}
		catch (SWTError e) {
			Logger.error(e, "Failed to initialize the Browser for What's New Page");
			// Disposing before the rethrow keeps a page without a browser from staying in the
			// parent.
			dispose();
			throw e;
		}

		if (ThemeSettings.instance.isThemeApplied()) {
			this.browser.setVisible(false);
		}

		browser.setLayoutData(LayoutDataBuilder.create()
				.grab(true, true)
				.build());

		browser.setJavascriptEnabled(true);
		// Closes the browser when this page is disposed.
		addDisposeListener(event -> browser.close());

		// Setting doit to false suppresses the browser's own context menu.
		browser.addMenuDetectListener(event -> event.doit = false);

		browser.addLocationListener(new WhatsNewLocationListener(this));
	}


	protected String loadJquery() throws IOException {
		// Reads the bundled script as UTF-8 text; try-with-resources closes the stream.
		try (InputStream stream = WhatsNewPage.class.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {
			return IOUtils.toString(stream, StandardCharsets.UTF_8);
		}
	}

	public void runScript(String script) {

		// asyncExec on a disposed display throws, so the call returns early when either the page
		// or the display is gone.
		if (isDisposed()) {
			return;
		}

		Display display = getDisplay();
		if (display.isDisposed()) {
			return;
		}

		display.asyncExec(() -> {
			try {

				// Checks again on the UI thread, because the browser may be disposed between
				// queueing and running.
				if (SwtUtils.isWidgetDisposedOrNull(browser)) {
					return;
				}

				// Without the executeOnLoad() marker in the page text, the script is dropped and
				// no version is recorded.
				if (StringUtils.isNotEmpty(browser.getText()) && browser.getText().contains("executeOnLoad();")) {
					browser.evaluate(script);
					if (ThemeSettings.instance.isThemeApplied()) {
						browser.setVisible(true);
					}
					AppProperties.getInstance().setWhatsNewHighestVersionShown(AppInfo.getManifest2().getVersionDate());
					AppProperties.getInstance().saveProperties();
				}
			}
			catch (Exception e) {
				// Any failure goes to logError, which subclasses may override.
				logError(e);
			}
		});
	}

	protected void logError(Throwable t) {
		Logger.error(t, "interaction with the browser component has failed.");
	}
	@Override
	public boolean setFocus() {
		// Forwards focus to the browser while it exists and reports success in every case.
		super.setFocus();

		if (!SwtUtils.isWidgetDisposedOrNull(browser)) {
			browser.setFocus();
		}

		return true;
	}
}
