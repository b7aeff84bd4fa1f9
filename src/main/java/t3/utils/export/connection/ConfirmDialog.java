/*
 * A composite whose StackLayout switches between two views: one link inviting the user to pick a
 * table, and a row with a table icon, the dotted path of the chosen table and an "unset" link.
 * Both links pass the ConfirmActions to their selection listeners. setTableName fills the label
 * and brings the table row forward, and resetToLink brings the link back. Each switch is followed
 * by a deep relayout so the change shows at once.
 */
package t3.utils.export.connection;

import com.google.common.collect.Lists;

import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Shows either a link to select a table or the path of the selected table
 * together with a link to unset it.
 */
@SuppressWarnings("nls")
public class ConfirmDialog extends Composite {
    private final CLabel tableLabel;
    private final Composite linkComposite;
    private final Composite tableComposite;
    /**
     * StackLayout shows only its topControl, so linkComposite and tableComposite, both children of
     * mainComp, take turns filling the same area.
     */
    private final StackLayout stackLayout;

    /**
     *
     * @param shell
     *            Parent composite.
     * @param actions
     *            Actions run when the links are selected.
     */
    public ConfirmDialog(final Composite shell, final ConfirmActions actions) {
        super(shell, SWT.NONE);

        setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        // create the link composite
        final var mainComp = new Composite(this, SWT.NONE);
        // Grabbing space both ways lets whichever stacked view is on top fill the whole dialog.
        mainComp.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        stackLayout = new StackLayout();
        mainComp.setLayout(stackLayout);

        linkComposite = new Composite(mainComp, SWT.NONE);
        linkComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

        // now put into the link composite the link
        final Link link = new Link(linkComposite, SWT.NONE);
        link.setText("<a>Click here to select a table ...</a>");
        // Selecting this link runs actions.onCancel() through SettingsStore.
        link.addSelectionListener(new SettingsStore(this, actions));
        link.setLayoutData(LayoutDataBuilder.createDefault()
          .grab(false, true)
          .alignment(SWT.LEFT, SWT.CENTER)
          .build());

        // create the table composite
        tableComposite = new Composite(mainComp, SWT.NONE);
        tableComposite.setLayout(GridLayoutBuilder.withPlatformSpacing()
          .columns(7)
          .build());

        final Label table = new Label(tableComposite, SWT.NONE);
        table.setImage(IconRegistry.getIcon(GuiIcon.Table));

        // shows the path of the selected table
        tableLabel = new CLabel(tableComposite, SWT.NONE);
        // No grab here, so the label's width follows its text; the deep layout after setText
        // recomputes it for longer paths.
        tableLabel.setLayoutData(LayoutDataBuilder.createDefault()
          .build());

        // create the unset option
        final Link unset = new Link(tableComposite, SWT.NONE);
        unset.setLayoutData(LayoutDataBuilder.createDefault()
          .grab(false, true)
          .alignment(SWT.LEFT, SWT.CENTER)
          .build());
        unset.setText("(<a>unset</a>)");
        unset.addSelectionListener(new ConfirmSelectionListener(this, actions));

        // Start in the link view; a StackLayout with no topControl would show neither composite.
        stackLayout.topControl = linkComposite;
        // layout(true, true) drops cached sizes and lays out every descendant, so the switched-in
        // view is measured afresh.
        layout(true, true);
    }

    public void resetToLink() {
        stackLayout.topControl = linkComposite;
        layout(true, true);
    }

    public void setTableName(final String server, final String db, final String collection) {

        // Null parts are dropped before joining, e.g. ("srv", null, "orders") gives "srv.orders",
        // and all three null gives an empty path.
        final var path = Lists
          .newArrayList(
            server,
            db,
            collection)
          .stream()
          .filter(Objects::nonNull)
          .collect(
            Collectors.joining("."));

        tableLabel.setText(path);
        // The label is filled before the table row becomes visible, so the row is laid out with
        // the new text.
        stackLayout.topControl = tableComposite;
        layout(true, true);
    }
}
