/*
 * Operations a shell panel container provides: disposal, display refresh, panel restore, editing
 * commands routed to the active panel, item selection, reset, and access to its connection tab.
 */
package t3.eldanex.gui.intellishell;

import java.util.List;

public interface ShellPanelActions
{
    void dispose();
    void refreshDisplay();
    void restorePanels();
    void undoInActive();
    void redoInActive();
    void selectAllInActive();
    void clearInActive();
    void setSelectedItems(List items);
    void onReset();
    ConnectionTab getConnectionTab();
}
