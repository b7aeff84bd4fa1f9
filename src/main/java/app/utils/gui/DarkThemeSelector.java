package app.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite that a theme styles under its own name, "DarkThemeSelector" (see ThemeRegistrar),
 * apart from other composites.
 */
public class DarkThemeSelector extends Composite {

	public DarkThemeSelector(Composite parent, int style) {
		// Adds no behaviour; only the class name matters for theme styling.
		super(parent, style);
	}
}
