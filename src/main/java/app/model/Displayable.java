/*
 * Gives a type an icon and a text description for display.
 */
package app.model;

import t3.utils.gui.icons.GuiIcon;

public interface Displayable {
   public GuiIcon getIcon();

   public String getDescription();
}
