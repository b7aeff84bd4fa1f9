/*
 * Shows the details of the item picked in a resource tree. A top stack switches between a details
 * view and an info message. Inside the details view, a second stack shows one of three sub-panels:
 * resource status, shared-folder members, or the local saved-queries folder. All widgets are built
 * once in the constructor. showResource picks the sub-panel, while showFolder and showItem fill
 * the header and fields. A shared folder's member list is fetched on a background thread and
 * applied on the UI thread only if that folder is still currentResource.
 */
package t3.eldanex.gui.actions;

import com.google.common.base.Joiner;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.account.AccountManager;
import t3.eldanex.gui.aggregation.AggregationStageEntry;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import eldanex.gui.recent.FolderItem;
import t3.eldanex.gui.sqltab.SqlBookmark;
import app.model.AccessRole;
import app.model.ShareableResource;
import app.model.SharedItem;
import app.notification.SharingApi;
import app.sharing.invites.ShareItem;
import app.connections.tree.ContainerNode;
import app.connections.tree.FolderNode;
import app.connections.tree.LocalResourcesFolder;
import app.connections.tree.RepositoryNode;
import app.connections.tree.SharedFolderNode;
import app.connections.tree.TreeNode;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import t3.utils.findquery.SavedQuery;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.time.TimeUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class FolderDetailsPanel extends Composite {

    /**
     * Top-level stack that alternates between detailsPanel and infoPanel; showResource sets its
     * topControl to the details panel and showMessage sets it to the info panel.
     */
    private StackLayout contentLayout;
    private Composite contentComposite;
    private Composite infoPanel;
    /**
     * Holds the message written by showMessage, shown under the fixed "Info is not available"
     * heading.
     */
    private Label infoLabel;

    private Label typeIcon;
    private Label nameLabel;
    private Label typeDescription;

    /**
     * Like the other Created on, Created by and Status value labels, this stays null unless
     * TEAM_SHARING is enabled at build time, so every writer checks it with isWidgetDisposedOrNull
     * first.
     */
    private Label createdByLabel;
    private Label statusLabel;
    private Label statusIcon;

    private Label createdOnLabel;
    /**
     * Created whatever the feature flag says, unlike lastModifiedByLabel on the next line, which
     * needs TEAM_SHARING.
     */
    private Label lastModifiedOnLabel;
    private Label lastModifiedByLabel;

    private Label spareLabel;

    private Composite detailsPanel;
    /**
     * Stacks the resource, members and query sub-panels; showResource casts its layout to
     * StackLayout, so the layout must stay a StackLayout.
     */
    public Composite detailsContainer;
    private Composite membersPanel;
    private Composite resourceDetailsPanel;
    private Composite queryPanel;

    private Label managersLabel;
    private Label folderCreatedLabel;
    private Label membersLabel;
    private Link membersLink;
    Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    /**
     * The shared folder whose members were last requested; the async callback compares against it
     * by identity, not by id.
     */
    SharedItem currentResource;
    /**
     * Both link texts use the same href and differ only in the visible label; loadMembers picks
     * one from the folder's enabled state.
     */
    private final String editMembersLinkText = "<a href=\"edit-members\">" + "Add/Edit members" + "</a>";
    private final String viewMembersLinkText = "<a href=\"edit-members\">" + "View members" + "</a>";

    /**
     * The border is redrawn by SwtUtils.drawBorder on every paint, and the child widgets are built
     * only after this composite's own layout is set.
     */
    public FolderDetailsPanel(Composite parent) {
        super(parent, SWT.NONE);
        this.setLayout(GridLayoutBuilder.create().columns(1).margins(8, 8, 5, 8).build());
        this.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        addPaintListener(e -> SwtUtils.drawBorder(e.gc, this));
        createContents();
    }

    /**
     * Builds the details panel before the info panel, then calls showResource(null) so the details
     * view with the resource sub-panel is what appears first.
     */
    public void createContents() {
        contentLayout = new StackLayout();
        contentComposite = new Composite(this, SWT.NONE);
        contentComposite.setLayout(contentLayout);
        contentComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        createDetailsPanel(contentComposite);
        createInfoPanel(contentComposite);
        showResource(null);
    }

    /**
     * One-column panel: an info icon and a fixed heading, both centred at the top, then a wrapping
     * label that grabs the remaining space for the message text.
     */
    private void createInfoPanel(Composite parent) {

        infoPanel = new Composite(parent, SWT.NONE);
        infoPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(8, 8).marginSize(16, 16).build());
        infoPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        Label infoIcon = new Label(infoPanel, SWT.NONE);
        infoIcon.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.CENTER, SWT.TOP).build());
        infoIcon.setImage(IconRegistry2.getIcon(GuiIcon.Info));

        Label infoText = new Label(infoPanel, SWT.NONE);
        infoText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.CENTER, SWT.TOP).build());
        infoText.setText("Info is not available");

        infoLabel = new Label(infoPanel, SWT.WRAP);
        infoLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(SWT.BEGINNING, SWT.TOP).build());
        infoLabel.setText("");
    }

    /**
     * Stacks the item header, a separator and detailsContainer vertically with no spacing; the
     * resize listener is given this panel.
     */
    private void createDetailsPanel(Composite parent) {

        detailsPanel = new Composite(parent, SWT.NONE);
        detailsPanel.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
        detailsPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        detailsPanel.addControlListener(new ResizeListener(this));

        createFolderHeader(detailsPanel);
        SwtUtils.createSeparator(detailsPanel);

        detailsContainer = new Composite(detailsPanel, SWT.NONE);
        detailsContainer.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
        resourceDetailsPanel = createResourceDetails(detailsContainer);
        membersPanel = createMembersPanel(detailsContainer);
        queryPanel = createQueryPanel(detailsContainer);
        // The stack layout is set only after its three children exist, and the resource sub-panel
        // is made visible first, matching showResource(null).
        StackLayout panelLayout = new StackLayout();
        detailsContainer.setLayout(panelLayout);
        panelLayout.topControl = resourceDetailsPanel;
    }

    /**
     * Resource sub-panel; its rows come from createStatusSection, so its content depends on the
     * TEAM_SHARING flag.
     */
    private Composite createResourceDetails(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        createStatusSection(composite);
        return composite;
    }


    /**
     * Shared-folder sub-panel with Created on, Folder managers and Team members rows;
     * "Unavailable" and "Me" are placeholders until loadMembers' callback overwrites them.
     */
    private Composite createMembersPanel(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        Label label1 = new Label(composite, SWT.NONE);
        label1.setText("Created on");
        label1.setFont(boldFont);
        label1.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        folderCreatedLabel = new Label(composite, SWT.NONE);
        folderCreatedLabel.setText("Unavailable");
        folderCreatedLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        // The same local variable is reused for each bold heading; only the value labels are kept
        // in fields.
        label1 = new Label(composite, SWT.NONE);
        label1.setText("Folder managers");
        label1.setFont(boldFont);
        label1.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        managersLabel = new Label(composite, SWT.WRAP);
        managersLabel.setText("Me");
        managersLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        label1 = new Label(composite, SWT.NONE);
        label1.setText("Team members");
        label1.setFont(boldFont);

        label1.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        membersLabel = new Label(composite, SWT.WRAP);
        membersLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        membersLink = new Link(composite, SWT.NONE);
        membersLink.setText(editMembersLinkText);
        // Clicks on the link are handled by ShowDialogSelectionListener, which receives this
        // panel.
        membersLink.addSelectionListener(new ShowDialogSelectionListener(this));
        return composite;
    }

    /**
     * Two-column header: the type icon spans three rows and the name spans two and grabs extra
     * space, while typeDescription takes the remaining cell; the default icon lasts until
     * updateFolderHeader or updateResourceHeader replaces it.
     */
    private void createFolderHeader(Composite parent) {
        Composite header = new Composite(parent, SWT.NONE);
        header.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        header.setLayout(GridLayoutBuilder.withPlatformSpacing().equalWidthColumns(false).columns(2).marginSize(5, 5).build());
        typeIcon = new Label(header, SWT.NONE);
        typeIcon.setImage(IconRegistry2.getIcon(GuiIcon.GlobalToolBarAggregation));
        typeIcon.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).span(1, 3).build());
        nameLabel = new Label(header, SWT.WRAP);
        nameLabel.setFont(boldFont);
        nameLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 2).grab(true, true).build());
        typeDescription = new Label(header, SWT.WRAP);
    }

    /**
     * Static sub-panel for the local saved-queries folder; none of its labels are kept or updated
     * later.
     */
    private Composite createQueryPanel(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        composite.setLayout(GridLayoutBuilder.create().marginSize(5, 5).build());
        Label label2 = new Label(composite, SWT.WRAP);
        label2.setText("This folder stores your saved queries locally.\n\n" +
                "To share your resources with your team or with other users, create a new shared folder or send them using Quick Share.");
        label2.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        Label label3 = new Label(composite, SWT.NONE);
        label3.setText("Created by");
        label3.setFont(boldFont);

        label3.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        Label label4 = new Label(composite, SWT.NONE);
        label4.setText("Automatic");
        label4.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        return composite;
    }

    /**
     * Chooses the sub-panel by node type, checked in order: null or RepositoryNode shows resource
     * details, SharedFolderNode shows members, LocalResourcesFolder shows the query text. Any
     * other type leaves the previous sub-panel visible. It also always brings the details view
     * back over a message from showMessage. It fills no data; callers use showFolder or showItem
     * for that.
     */
    public void showResource(TreeNode item) {
        contentLayout.topControl = detailsPanel;
        StackLayout layout = (StackLayout) detailsContainer.getLayout();
        if (item == null || item instanceof RepositoryNode) {
            layout.topControl = this.resourceDetailsPanel;
        } else if (item instanceof SharedFolderNode) {
            layout.topControl = this.membersPanel;
        } else if (item instanceof LocalResourcesFolder) {
            layout.topControl = this.queryPanel;
        }
        // A StackLayout change only appears after a relayout, so both stacks are relaid out here.
        contentComposite.layout(true, true);
    }

    /**
     * Fits detailsContainer to this panel's width minus 2 and minus a visible vertical scroll bar
     * (the bar is ignored on Mac), at the container's preferred height. For example, a 300-wide
     * panel with a 15-wide visible bar gives a width of 283.
     */
    final void resizeContents() {
        int scrollBarWidth = 0;
        if (!Platform2.isMac() && detailsPanel.getVerticalBar() != null && detailsPanel.getVerticalBar().isVisible()) {
            scrollBarWidth = detailsPanel.getVerticalBar().getSize().x;
        }
        int compositeWidth = this.getSize().x;
        detailsContainer.setSize(compositeWidth - 2 - scrollBarWidth, detailsContainer.computeSize(-1, -1).y);
        detailsContainer.layout(true, true);
    }

    /**
     * With TEAM_SHARING on, this adds Status, Created on, Created by, Last modified on and Last
     * modified by rows in that order; with it off, only Last modified on is built.
     */
    private void createStatusSection(Composite parent) {
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            Label status = new Label(parent, SWT.NONE);
            status.setText("Status");
            status.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            status.setLayoutData(LayoutDataBuilder
                    .create()
                    .alignment(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());

            // The status icon and text sit side by side in their own two-column composite, so
            // updateItemDetails can hide the icon and relayout just this row.
            Composite statusToolbar = new Composite(parent, SWT.NONE);
            statusToolbar.setLayout(GridLayoutBuilder
                    .create()
                    .columns(2)
                    .build());

            statusIcon = new Label(statusToolbar, SWT.NONE);
            statusIcon.setImage(IconRegistry2.getIcon(GuiIcon.SliderDotEnabled));
            statusIcon.setLayoutData(LayoutDataBuilder
                    .create()
                    .alignment(SWT.FILL, SWT.FILL)
                    .grab(true, false)
                    .build());
            statusLabel = new Label(statusToolbar, SWT.NONE);
            // Initial state is "Ready" with the enabled-dot icon, the same as the ready branch of
            // updateItemDetails.
            statusLabel.setText("Ready");
            statusLabel.setLayoutData(LayoutDataBuilder
                    .create()
                    .alignment(SWT.FILL, SWT.FILL)
                    .grab(true, false)
                    .build());

            Label createdOn = new Label(parent, SWT.NONE);
            createdOn.setText("Created on");
            createdOn.setFont(boldFont);

            createdOn.setLayoutData(LayoutDataBuilder
                    .create()
                    .alignment(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());
            createdOnLabel = new Label(parent, SWT.NONE);
            createdOnLabel.setLayoutData(LayoutDataBuilder
                    .create()
                    .alignment(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());

            // This local shadows the field: the local is the bold heading, and this.createdByLabel
            // below is the value label that updateItemDetails writes.
            Label createdByLabel = new Label(parent, SWT.NONE);
            createdByLabel.setText("Created by");
            createdByLabel.setFont(boldFont);

            createdByLabel.setLayoutData(LayoutDataBuilder
                    .create()
                    .alignment(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());
            this.createdByLabel = new Label(parent, SWT.NONE);
            this.createdByLabel.setLayoutData(LayoutDataBuilder
                    .create()
                    .alignment(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());
        }

        Label lastModifiedOn = new Label(parent, SWT.WRAP);
        lastModifiedOn.setText("Last modified on");
        lastModifiedOn.setFont(boldFont);

        lastModifiedOn.setLayoutData(LayoutDataBuilder
                .create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false).build());
        lastModifiedOnLabel = new Label(parent, SWT.WRAP);
        lastModifiedOnLabel.setLayoutData(LayoutDataBuilder
                .create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false).build());
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            Label lastModifiedBy = new Label(parent, SWT.NONE);
            lastModifiedBy.setText("Last modified by");
            lastModifiedBy.setFont(boldFont);


            lastModifiedBy.setLayoutData(LayoutDataBuilder
                    .create()
                    .alignment(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());
            lastModifiedByLabel = new Label(parent, SWT.NONE);
            lastModifiedByLabel.setLayoutData(LayoutDataBuilder
                    .create()
                    .alignment(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());
        }
    }

    /**
     * Only shared folders are handled; any other folder leaves the members panel text unchanged.
     * The shares are fetched with supplyAsync on the common fork-join pool, keyed by the id in
     * hex. The member and manager lists are built on that thread, and the widgets are touched only
     * inside the UI callback.
     */
    private void loadMembers(FolderNode folder) {
        if (folder instanceof SharedFolderNode) {
            SharedItem sharedFolder = ((SharedFolderNode) folder).getSharedItem();
            // Kept in a field because the UI callback reads the id again when it runs; a reply for
            // a folder that is no longer the current one is dropped.
            this.currentResource = sharedFolder;
            CompletableFuture
                    .supplyAsync(() -> SharingApi.getFolderShares(sharedFolder.getId().toHexString()))
                    .thenAccept(allFolderShares -> {
                        List<String> members = new ArrayList<>();
                        List<String> managers = new ArrayList<>();
                        allFolderShares.forEach(folderShare -> {
                            // Members show their name, or their email when the name is null or
                            // empty; with both missing, the entry is skipped when joined.
                            members.add(folderShare.getName() == null || folderShare.getName().isEmpty() ? folderShare.getEmail() : folderShare.getName());
                            // Managers are the shares with the ADMIN right, named by name, then
                            // email, then a fixed placeholder string, so no manager entry is ever
                            // null.
                            if (folderShare.getRight().equals(AccessRole.ADMIN))
                                managers.add(folderShare.getName() != null && !folderShare.getName().isEmpty() ? folderShare.getName()
                                        : folderShare.getEmail() != null ? folderShare.getEmail() : "popeye");
                        });
                        // Runs on the UI thread only while membersPanel is still alive.
                        SwtUtils.asyncExecIfAlive(membersPanel, () -> {
                            if (currentResource != sharedFolder) {
                                return;
                            }
                            String membersText = "";
                            String managersText = "";
                            // The creation time comes from the id's timestamp read as seconds
                            // since the epoch; a null id leaves the label as it was.
                            if (!SwtUtils.isWidgetDisposedOrNull(folderCreatedLabel) && currentResource.getId() != null) {
                                Instant instant = Instant.ofEpochSecond(currentResource.getId().getTimestamp());
                                folderCreatedLabel.setText(TimeUtils.formatDateTimeLong(instant));
                            }
                            // skipNulls drops members with neither name nor email; the manager
                            // join needs no skipNulls because each manager entry has a non-null
                            // fallback.
                            membersText = Joiner.on(", ").skipNulls().join(members);
                            managersText = Joiner.on(", ").join(managers);
                            membersLabel.setText(membersText);
                            managersLabel.setText(managersText);
                            // An enabled folder offers "Add/Edit members" and a disabled one "View
                            // members".
                            membersLink.setText((folder.isEnabled() ? editMembersLinkText : viewMembersLinkText));
                            layout(true, true);
                        });
                    });
        }
    }

    /**
     * Fills the header synchronously, then starts the async member load; it does not switch the
     * sub-panel, which showResource does.
     */
    public void showFolder(FolderNode folder) {
        updateFolderHeader(folder);
        loadMembers(folder);
    }

    /**
     * The node's resource is cast to ShareableResource, and dirty means it has a folder id. A null
     * resource shows the info message instead of the details.
     */
    public void showItem(RepositoryNode item) {
        ShareableResource shareItem = (ShareableResource) item.getResource();

        String textToShow = null;
        if (shareItem != null) {
            boolean dirty = shareItem.getFolderId() != null;
            updateResourceHeader(shareItem);
            updateItemDetails(item, shareItem, dirty);
        } else {
            textToShow = "Resource info is unavailable";
            showMessage(textToShow);
        }
        layout(true);
    }

    /**
     * Every label write is guarded because the feature-flagged labels may be null. The dirty flag
     * (the resource is in a folder) chooses between "Unavailable" and "Me" when data is missing.
     */
    private void updateItemDetails(RepositoryNode item, ShareItem shareableResource, boolean dirty) {

        if (!SwtUtils.isWidgetDisposedOrNull(createdOnLabel)) {
            createdOnLabel.setText(shareableResource.getCreationTime() != null ?
                    TimeUtils.formatDateTimeLong(shareableResource.getCreationTime()) : "Unavailable");
        }

        // Shows the creator's email; without a creator it shows "Unavailable" for a resource in a
        // folder and "Me" otherwise.
        if (!SwtUtils.isWidgetDisposedOrNull(createdByLabel)) {
            if (shareableResource instanceof ShareableResource) {
                ShareableResource resource = (ShareableResource) shareableResource;
                createdByLabel.setText(resource.getCreator() != null ? resource.getCreator().getEmail()
                        : (dirty ? "Unavailable" : "Me"));
            }
        }
        // May be null, for example for a selectable node with no container children; both labels
        // below then fall back.
        Pair<Instant, String> timeByUserPair = findLatestChange(item);

        if (!SwtUtils.isWidgetDisposedOrNull(lastModifiedOnLabel)) {

            lastModifiedOnLabel.setText(timeByUserPair != null && timeByUserPair.getFirst() != null ?
                    TimeUtils.formatDateTimeLong(timeByUserPair.getFirst()) : "Unavailable");
        }

        // The modifier equal to the current user's email is shown as "Me". With no modifier, a
        // dirty item or a selectable one with no children shows "Unavailable", and anything else
        // shows "Me".
        if (!SwtUtils.isWidgetDisposedOrNull(lastModifiedByLabel)) {
            lastModifiedByLabel.setText(timeByUserPair != null && timeByUserPair.getSecond() != null ?
                    timeByUserPair.getSecond().equals(AccountManager.INSTANCE.getCurrentUserEmail()) ? "Me"
                            : timeByUserPair.getSecond() : (dirty || ((item.isSelectable() && item.getChildNodes().isEmpty())) ? "Unavailable" : "Me"));
        }

        // Priority order: a lock on the resource shows "Locked" with a lock icon. Otherwise a
        // selectable node shows "Unavailable" and has its icon removed from the layout. Anything
        // else shows "Ready" with the dot icon.
        if (!SwtUtils.isWidgetDisposedOrNull(statusLabel) && !SwtUtils.isWidgetDisposedOrNull(statusIcon)) {
            ShareItem shareItem = item.getResource();
            if (shareItem instanceof ShareableResource && ((ShareableResource) shareItem).getLockedBy() != null) {
                statusLabel.setText("Locked");
                statusIcon.setImage(IconRegistry2.getIcon(GuiIcon.LockLocked));
                ((GridData) this.statusIcon.getLayoutData()).exclude = false;
                statusIcon.setVisible(true);
            } else if (item.isSelectable()) {
                statusIcon.setImage(null);
                statusLabel.setText("Unavailable");
                ((GridData) statusIcon.getLayoutData()).exclude = true;
                statusIcon.setVisible(false);
            } else {
                statusLabel.setText("Ready");
                statusIcon.setImage(IconRegistry2.getIcon(GuiIcon.SliderDotEnabled));
                ((GridData) statusIcon.getLayoutData()).exclude = false;
                statusIcon.setVisible(true);
            }
            // The row is relaid out so the changed exclude flag and icon size take effect.
            statusIcon.getParent().layout(true, true);
        }
    }

    // Most recent modification time and author of the node, searching its descendants when it has children
    private Pair<Instant, String> findLatestChange(ContainerNode node) {

        // A selectable node is treated as a container: selectable children are searched
        // recursively, non-selectable children give their own info, and children that are not
        // ContainerNode are ignored. For example, leaf children modified at 10:00 by a and 11:00
        // by b yield (11:00, b). A selectable node with no children yields null.
        Pair<Instant, String> timeByUser = null;
        if (node.isSelectable()) {
            for (TreeNode container : (Collection<TreeNode>) node.getChildNodes()) {
                if (container instanceof ContainerNode) {
                    ContainerNode containerNode = (ContainerNode) container;
                    if (containerNode.isSelectable()) {
                        Pair<Instant, String> name = findLatestChange(containerNode);
                        // The first result found is taken even if it is null or has a null time. A
                        // later result with a time replaces one without a time.
                        if ((timeByUser == null) || (name != null && name.getFirst() != null && (timeByUser.getFirst() == null || timeByUser.getFirst().compareTo(name.getFirst()) < 0))) {
                            timeByUser = name;
                        }
                    } else {
                        // Here second holds the time and first the user; the pair is built as
                        // (time, user) to match the other branches.
                        Instant second = containerNode.getInfo().getModifiedAt();
                        String first = containerNode.getInfo().getModifiedBy();
                        if ((timeByUser == null) || (second != null && (timeByUser.getFirst() == null || timeByUser.getFirst().compareTo(second) < 0))) {
                            timeByUser = new Pair<>(second, first);
                        }
                    }
                }
            }
        } else {
            // A non-selectable node reports its own modification time and user.
            timeByUser = new Pair<>(node.getInfo().getModifiedAt(), node.getInfo().getModifiedBy());
        }
        return timeByUser;
    }

    /**
     * A SharedFolderNode gets the shared-folder icon and description, and any other folder gets
     * the local-folder ones; a missing name shows "unavailable".
     */
    private void updateFolderHeader(FolderNode folder) {
        if (SwtUtils.isWidgetDisposedOrNull(typeIcon)
                || SwtUtils.isWidgetDisposedOrNull(typeDescription)) {
            return;
        }
        if (folder instanceof SharedFolderNode) {
            SharedFolderNode sharedFolderNode = (SharedFolderNode) folder;
            typeIcon.setImage(IconRegistry2.getIcon(ItemType.SHARED_FOLDER.getIconType()));
            typeDescription.setText(ItemType.SHARED_FOLDER.getDescription());
            nameLabel.setText((folder.getName() != null ? folder.getName() : "unavailable"));
        } else {
            typeIcon.setImage(IconRegistry2.getIcon(ItemType.LOCAL_FOLDER.getIconType()));
            typeDescription.setText(ItemType.LOCAL_FOLDER.getDescription());
            nameLabel.setText((folder.getName() != null ? folder.getName() : "unavailable"));
        }
    }


    /**
     * Compares the item's specific type with five known types in order and takes the first match;
     * an unknown type keeps the previous icon and description but still updates the name.
     */
    private void updateResourceHeader(ShareItem item) {
        if (SwtUtils.isWidgetDisposedOrNull(typeIcon)
                || SwtUtils.isWidgetDisposedOrNull(typeDescription)) {
            return;
        }
        if (SavedQuery.queryType().equals(item.getMetadata().getSpecificType())) {
            typeIcon.setImage(IconRegistry2.getIcon(ItemType.COLLECTION.getIconType()));
            typeDescription.setText(ItemType.COLLECTION.getDescription());
        } else if (ScriptHistoryEntry.scriptType().equals(item.getMetadata().getSpecificType())) {
            typeIcon.setImage(IconRegistry2.getIcon(ItemType.SCRIPT.getIconType()));
            typeDescription.setText(ItemType.SCRIPT.getDescription());
        } else if (AggregationStageEntry.entryType().equals(item.getMetadata().getSpecificType())) {
            typeIcon.setImage(IconRegistry2.getIcon(ItemType.AGGREGATION.getIconType()));
            typeDescription.setText(ItemType.AGGREGATION.getDescription());
        } else if (SqlBookmark.defaultType().equals(item.getMetadata().getSpecificType())) {
            typeIcon.setImage(IconRegistry2.getIcon(ItemType.SQL.getIconType()));
            typeDescription.setText(ItemType.SQL.getDescription());
        } else if (FolderItem.folderType().equals(item.getMetadata().getSpecificType())) {
            typeIcon.setImage(IconRegistry2.getIcon(ItemType.FOLDER.getIconType()));
            typeDescription.setText(ItemType.FOLDER.getDescription());
        }
        if (!SwtUtils.isWidgetDisposedOrNull(nameLabel)) {
            nameLabel.setText((item.getName() != null ? item.getName() : "unavailable"));
        }
    }

    /**
     * Blank text (null, empty or whitespace) shows only the default prompt; otherwise the text
     * comes first, then a newline and the prompt. The info view stays on top until showResource is
     * called.
     */
    public void showMessage(String text) {
        final String defaultMessage = "Select a saved query or script to see the details.";

        if (StringUtils.isBlank(text)) {
            infoLabel.setText(defaultMessage);
        } else {
            infoLabel.setText(text + '\n' + defaultMessage);
        }
        contentLayout.topControl = infoPanel;
        contentComposite.layout(true, true);
    }
}
