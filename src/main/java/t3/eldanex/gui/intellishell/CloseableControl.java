/*
 * Base panel that mirrors its pinned and hovered flags into the data of a CTabItem, so the code
 * that paints the tab folder can read them. attach must come before pin, togglePinned or
 * setHovered, because each of these writes to the attached item.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class CloseableControl extends BaseShellPanel
{
    private boolean pinned = false;
    private boolean hovered = false;
    private CTabItem tabItem;

    CloseableControl(Composite parent, int style)
    {
        super(parent, style);
    }

    public void attach(CTabItem tabItem)
    {
        this.tabItem = tabItem;
        refreshTabData();
    }

    public boolean isPinned()
    {
        return pinned;
    }

    public void pin()
    {
        pinned = true;
        refreshTabData();
    }

    public void togglePinned()
    {
        pinned = !pinned;
        refreshTabData();
    }

    public void setHovered(boolean hovered)
    {
        this.hovered = hovered;
        refreshTabData();
    }

    /**
     * Writes both flags under the keys "pinned" and "hovered", then redraws the whole folder so
     * the item is repainted with them.
     */
    private void refreshTabData()
    {
        tabItem.setData("pinned", pinned);
        tabItem.setData("hovered", hovered);
        tabItem.getParent().redraw();
    }
}
