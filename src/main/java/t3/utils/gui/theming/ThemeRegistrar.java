/*
 * Setup helpers for theming SWT widgets. registerDefaultAliases gives a Theme the class names its
 * JSON rules may use plus a WidgetThemer resolver, and must run before applyJson.
 * installRefreshListener then restyles widgets through Theme.current as SWT skin events arrive.
 * Also holds a Windows title-bar dark-mode call, an ancestor check for TabFolder, and the
 * alternate background color.
 */
package t3.utils.gui.theming;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;

import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.intellishell.ConnectionTab;
import app.utils.Platform2;
import app.utils.ReflectionUtils;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.gui.ColorUtil;
import app.utils.gui.DarkThemeSelector;
import app.utils.gui.FilterTextBox;
import t3.utils.widgets.SwtUtils;

public class ThemeRegistrar {
	public static void registerDefaultAliases(final Theme theme) {
		// Calling this twice on the same Theme throws, since each alias may be registered once.
		theme.registerAlias(Widget.class, "Widget");
		theme.registerAlias(Control.class, "Control");
		theme.registerAlias(Composite.class, "Composite");
		theme.registerAlias(Button.class, "Button");
		theme.registerAlias(Scrollable.class, "Scrollable");
		theme.registerAlias(Text.class, "Text");
		theme.registerAlias(StyledText.class, "StyledText");
		theme.registerAlias(Label.class, "Label");
		theme.registerAlias(Link.class, "Link");
		// Rules name these two classes by the aliases given here, not by their class names.
		theme.registerAlias(ContentAssistHelper.class, "JsonEditor");
		theme.registerAlias(ConnectionTab.class, "ShellEditor");
		theme.registerAlias(Tree.class, "Tree");
		theme.registerAlias(TreeItem.class, "TreeItem");
		theme.registerAlias(Table.class, "Table");
		theme.registerAlias(List.class, "List");
		theme.registerAlias(Combo.class, "Combo");
		theme.registerAlias(FilterTextBox.class, "TextBoxWithPlaceholder");
		theme.registerAlias(CTabFolder.class, "CTabFolder");
		theme.registerAlias(TabFolder.class, "TabFolder");
		theme.registerAlias(Spinner.class, "Spinner");
		theme.registerAlias(DarkThemeSelector.class, "DarkThemeSelector");
		theme.registerAlias(ProgressBar.class, "ProgressBar");
		theme.addResolver(new WidgetThemer());
	}

	public static void installRefreshListener(final Display display) {
		// Theme.current is read on every event, so a theme replaced through Theme.clear takes
		// effect for later events.
		display.addListener(SWT.Skin, event -> Theme.current.styleObject(event.widget));
	}

	private static void applyWindowDarkMode(Object widget) {
		// Runs only on Windows with the dark theme selected, and only for Shell widgets.
		if (Platform2.isWindows() && ThemeSettings.instance.isDarkTheme()) {
			if (widget instanceof Shell) {
				try {
					// Four-byte buffer holding the int 1, passed as the attribute value; the
					// native handle is read reflectively from Control's handle field.
					Pointer structPtr = new Memory(4);
					structPtr.setInt(0, 1);
					// Try window attribute 20 first and fall back to 19 if that call fails.
					var status = Dwmapi.DwmSetWindowAttribute(new WinDef.HWND(Pointer.createConstant((long) ReflectionUtils.getField(Control.class.getCanonicalName(), widget, "handle"))), 20, structPtr, 4);
					// A nonzero result means the call failed.
					if (status.longValue() != 0) {
						status = Dwmapi.DwmSetWindowAttribute(new WinDef.HWND(Pointer.createConstant((long) ReflectionUtils.getField(Control.class.getCanonicalName(), widget, "handle"))), 19, structPtr, 4);
					}
				} catch (final Exception e) {
					Logger.error(e, "Error setting the window color on Windows");
				}
			}
		}
	}

	/**
	 * Random per class load, so these keys differ from any literal key string.
	 */
	static final String primaryDataKey = UUID.randomUUID().toString();
	static final String secondaryDataKey = UUID.randomUUID().toString();

	static boolean isInTabFolder(Widget tree) {
		if (!(tree instanceof Control)) {
			return false;
		}
		Control control = (Control) tree;
		// Only ancestors are checked, not the widget itself; the walk ends at a disposed control
		// or once the topmost parent returns null.
		while (!SwtUtils.isWidgetDisposedOrNull(control)) {
			control = control.getParent();
			if (control instanceof TabFolder) {
				return true;
			}
		}
		return false;
	}

	public static Color getAlternateBackground() {
		final Color bg = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		// The default is the widget background darkened by 9 per channel, for example
		// (240,240,240) becomes (231,231,231).
		return Theme.resolveColorFrom("alternate-background", ColorUtil.clampedRgb(bg.getRed() - 9, bg.getGreen() - 9, bg.getBlue() - 9));
	}
}
