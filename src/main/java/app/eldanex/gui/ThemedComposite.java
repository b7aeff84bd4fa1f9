/*
 * Composite that, at construction only, takes the theme's "alternate-background" colour when a
 * theme is applied, and otherwise keeps the default background.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

public class ThemedComposite extends Composite
{
  public ThemedComposite(
    Composite parent,
    int flags)
  {
    super(parent, flags);
    
    if (ThemeSettings.instance.isThemeApplied())
    {
      setBackground(Theme.aliasColor("alternate-background"));
    }
  }
}
