/*
 * Label provider for a list of tab bindings. Each row's text is the styled name of the binding's
 * unit source. Its image is chosen by whether the connection manager still holds that source's
 * connection id.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.widgets.StyledColumnLabelProvider;
import app.utils.connman.ConnectionManager;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry;

class ItemLabelProvider extends StyledColumnLabelProvider {
    final ReschemaPane owner;

    ItemLabelProvider(ReschemaPane owner) {
        this.owner = owner;
    }

    @Override
    public Image getImage(Object element) {
        // Elements must be TabBinding instances; any other element type throws ClassCastException
        // here and in getStyledText.
        TabBinding tabBinding = (TabBinding) element;
        MigrationSource source = tabBinding.getUnit().getSource();

        // A source connection the manager no longer knows shows the broken-link icon instead of
        // the default.
        if (!ConnectionManager.getInstance().hasConnection(source.getConnectionId())) {
            return IconRegistry.getIcon(GuiIcon.LinkBreak);
        } else {
            // Sources whose connection is still known keep whatever image
            // StyledColumnLabelProvider supplies.
            return super.getImage(element);
        }
    }

    @Override
    public StyledString getStyledText(Object element) {
        TabBinding binding = (TabBinding) element;
        MigrationSource source = binding.getUnit().getSource();

        // The source supplies the styled name, so the styling of each row's text comes from
        // MigrationSource.
        return source.getStyledName();
    }

}
