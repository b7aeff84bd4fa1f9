/*
 * Builds a group settings page from a wrapped description label plus one link for each child node.
 * Each link's text and href are the node's name. A click goes to a CategorySelectionListener built
 * with this page and the node. Each label and link is handed to the inherited addItem as a
 * name/control pair. When an external handler is supplied, the JDBC drivers link is shown or
 * hidden based on the restricted flag. The handler also gets a Runnable that repeats that check
 * later.
 */
package t3.utils.gui.preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.AppInfo;
import t3.utils.gui.proxy.PreferenceSection;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class SettingsGroupPage extends PreferenceSection {
    private String description;
    /**
     * Filled by copying the caller's elements, so later changes to the caller's list do not reach
     * this page.
     */
    private List nodes = new ArrayList<>();
    Consumer selectionHandler;
    private Consumer externalHandler;

    public SettingsGroupPage(Composite parent, String description, Consumer selectionHandler, List nodes) {
        // Passes null as the external handler, so none of these links gets the visibility toggle.
        this(parent, description, selectionHandler, nodes, null);
    }

    public SettingsGroupPage(Composite parent, String description, Consumer selectionHandler, List nodes, Consumer externalToolsHandler) {
        super(parent);
        this.description = description;
        this.nodes.addAll(nodes);
        this.selectionHandler = selectionHandler;
        this.externalHandler = externalToolsHandler;
    }

    @Override
    protected void createContent(Composite parent) {
        // Assigns the inherited content field. updateLinkVisibility lays this composite out again,
        // so it must exist before any deferred visibility callback runs.
        content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create()
                .spacing(20, 10)
                .marginSize(25, 0)
                .build());
        content.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .create());

        Composite descriptionContainer = new Composite(content, SWT.NONE);
        descriptionContainer.setLayout(GridLayoutBuilder.create()
                .marginSize(5, 5)
                .build());
        descriptionContainer.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false)
                .align(SWT.FILL, SWT.FILL)
                .create());

        // The description is registered as a supplier that builds its label and returns the text
        // paired with that label.
        addItem(() -> {
            Label sectionDescription = new Label(descriptionContainer, SWT.WRAP);
            String description = this.description;
            sectionDescription.setText(description);
            sectionDescription.setLayoutData(LayoutDataBuilder.swtDefaults()
                    .grab(true, false)
                    .create());
            return new Pair(description, sectionDescription);
        });

        Composite linkContainer = new Composite(content, SWT.NONE);
        linkContainer.setLayout(GridLayoutBuilder.create()
                .spacing(5, 5)
                .marginSize(5, 5)
                .build());
        linkContainer.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(false, true)
                .align(SWT.FILL, SWT.FILL)
                .create());

        for (SettingsNode node : (List<SettingsNode>) nodes) {
            Link categoryLink = new Link(linkContainer, SWT.NONE);
            String name = node.getName();
            // The name is used both as the href and as the visible link text.
            categoryLink.setText("<a href=\"" + name + "\">" + name + "</a>");
            categoryLink.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .create());

            Pair categoryPair = new Pair(name, categoryLink);
            categoryLink.addSelectionListener(new CategorySelectionListener(this, node));

            // Only the JDBC drivers node, and only when an external handler exists, takes the
            // dynamic path. Every other link is registered once with addItem.
            if (externalHandler != null && node.getName() == SettingsCategory2.JDBC_DRIVERS.getCategoryName()) {
                // The handler receives a Runnable that repeats the visibility check, so it can run
                // again whenever the restricted state changes. The direct call below applies the
                // current state right away.
                externalHandler.accept((Runnable) () -> {
                    updateLinkVisibility(categoryPair, categoryLink);
                });
                updateLinkVisibility(categoryPair, categoryLink);
            } else {
                addItem(() -> categoryPair);
            }
        }

        new Link(linkContainer, SWT.NONE);
    }

    private void updateLinkVisibility(Pair categoryPair, Link categoryLink) {
        // A restricted app hides the link and unregisters its pair; otherwise the pair is
        // registered and the link is shown.
        boolean shouldExclude = AppInfo.getInstance().isRestricted();
        if (shouldExclude) {
            removeItem(() -> categoryPair);
        } else {
            addItem(() -> categoryPair);
        }
        ((GridData) categoryLink.getLayoutData()).exclude = shouldExclude;
        categoryLink.setVisible(!shouldExclude);
        // Lays out every descendant so the remaining links close up or make room.
        content.layout(true, true);
    }

    @Override
    protected void refresh() {
    }

    @Override
    public void resetToDefaults() {
        refresh();
    }
}
