/*
 * Focus-lost listener for the visual query builder's collection combo. It maps the typed text
 * through collectionsMap and calls setCollection only when the result differs from pendingText.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

//
// Applies the collection typed into the combo once it loses focus...
//
class RefreshContext extends FocusAdapter
{
    final VisualQueryBuilderPanel panel;

    RefreshContext(VisualQueryBuilderPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent event)
    {
        String collectionName = panel.collectionCombo.getText();
        // Text with no entry in the map is used exactly as typed.
        collectionName = panel.collectionsMap.getOrDefault(collectionName, collectionName);
        if (collectionName.equals(panel.pendingText)) {
            return;
        }
        panel.setCollection(collectionName);
    }
}
