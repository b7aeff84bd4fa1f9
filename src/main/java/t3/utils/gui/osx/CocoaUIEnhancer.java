package t3.utils.gui.osx;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Hooks the macOS application menu (the system menu SWT exposes through
 * {@link Display#getSystemMenu()}): Quit asks the quit listener, which may veto by clearing
 * {@code doit}; About and Preferences run the given actions. Does nothing where there is no system
 * menu (other platforms).
 */
public class CocoaUIEnhancer {

	private final String appName;

	public CocoaUIEnhancer(String appName) {
		this.appName = appName;
	}

	public void install(Display display, Listener quitListener, IAction aboutAction, IAction preferencesAction) {
		Menu systemMenu = display.getSystemMenu();
		// Without a system menu no listener is added, so quitListener never runs.
		if (systemMenu == null) {
			return;
		}
		// Quitting from the application menu (or Cmd+Q) sends SWT.Close to the display.
		display.addListener(SWT.Close, quitListener);
		for (MenuItem item : systemMenu.getItems()) {
			switch (item.getID()) {
				case SWT.ID_ABOUT:
					item.setText("About " + appName);
					item.addListener(SWT.Selection, e -> aboutAction.run());
					break;
				case SWT.ID_PREFERENCES:
					// Preferences keeps its system label; only About and Quit are renamed.
					item.addListener(SWT.Selection, e -> preferencesAction.run());
					break;
				case SWT.ID_QUIT:
					item.setText("Quit " + appName);
					// No selection listener: quitting reaches quitListener through the display's
					// SWT.Close event.
					break;
				default:
					break;
			}
		}
	}
}
