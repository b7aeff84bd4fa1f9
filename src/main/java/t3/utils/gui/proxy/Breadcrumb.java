package t3.utils.gui.proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.preferences.SettingsNode;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * The path of the page shown in the preferences, "Parent › Page". Clicking the parent's name
 * selects the parent in the tree.
 */
class Breadcrumb {

    final PreferencesDialog owner;

    /**
     * Parent of the node shown, null for a top-level node.
     */
    SettingsNode parentNode;

    private final Composite host;

    private final Label parentLabel;

    private final Label separatorLabel;

    private final Label nodeLabel;

    Breadcrumb(final PreferencesDialog owner, final Composite host) {
        this.owner = owner;
        this.host = host;
        ((org.eclipse.swt.layout.GridLayout) host.getLayout()).numColumns = 3;

        parentLabel = new Label(host, SWT.NONE);
        parentLabel.setLayoutData(LayoutDataBuilder.createLabel().build());
        // The label owns this cursor, and the dispose listener below frees its native resource.
        parentLabel.setCursor(new Cursor(host.getDisplay(), SWT.CURSOR_HAND));
        parentLabel.addDisposeListener(e -> parentLabel.getCursor().dispose());
        parentLabel.addMouseListener(new SelectOnMouseDown(this));

        separatorLabel = new Label(host, SWT.NONE);
        separatorLabel.setText("\u203A");
        separatorLabel.setLayoutData(LayoutDataBuilder.createLabel().build());

        nodeLabel = new Label(host, SWT.NONE);
        nodeLabel.setLayoutData(LayoutDataBuilder.createLabel().grab(true, false).build());
        // Starts empty, with parent and separator hidden until a node is shown.
        update(null);
    }

    /**
     * Shows the path of a node; null shows nothing.
     */
    void update(final Object element) {
        // Anything that is not a SettingsNode, null included, counts as no node.
        SettingsNode node = element instanceof SettingsNode ? (SettingsNode) element : null;
        parentNode = node != null && node.hasParent() ? node.getParent() : null;

        boolean hasParent = parentNode != null;
        parentLabel.setText(hasParent ? parentNode.getDisplayString() : "");
        setShown(parentLabel, hasParent);
        setShown(separatorLabel, hasParent);
        nodeLabel.setText(node != null ? node.getDisplayString() : "");
        host.layout(true, true);
    }

    private static void setShown(final Label label, final boolean shown) {
        label.setVisible(shown);
        ((org.eclipse.swt.layout.GridData) label.getLayoutData()).exclude = !shown;
    }
}
