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
        // Elements must be TabBinding; any other type throws a ClassCastException.
        TabBinding tabBinding = (TabBinding) element;
        WClient connection = tabBinding.getConnection();

        // A false result from closeIfInterrupted shows the broken-link icon instead of the
        // default.
        if (!ConnectionManager.getInstance().closeIfInterrupted(connection.getConnectionInfo().getId())) {
            return IconRegistry.getIcon(GuiIcon.LinkBreak);
        } else {
            return super.getImage(element);
        }
    }

    @Override
    public StyledString getStyledText(Object element) {
        TabBinding binding = (TabBinding) element;
        WClient connection = binding.getConnection();

        return connection.getConnectionInfo().getStyledLabel();
    }

}
