/*
 * Builds the whole preferences tree and returns a search index over it. Three group subtrees, for
 * appearance, tools and external tools, come first. Then come the single-page roots and the
 * advanced subtree, kept in insertion order. Each group node gets a SettingsGroupPage that links
 * to the same child list it holds as children. The index is returned empty, and a task queued on
 * the display thread later walks every node. That task adds each name as a lowercase keyword when
 * the app is not restricted, and calls getContent on each page.
 */
package t3.utils.gui.preferences;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.credentials.manager.CredentialManager;
import t3.eldanex.gui.credentials.manager.SshCredentials;
import app.eldanex.gui.ssh.SshProfilesTab;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.document.FieldType;
import t3.utils.gui.settings.ActionPanel;
import t3.utils.gui.settings.CollectionHistoryPanel;
import t3.utils.gui.settings.CollectionViewPreferencePage;
import t3.utils.gui.settings.ColorTabPanel;
import t3.utils.gui.settings.ConnectionManagerPanel;
import t3.utils.gui.settings.DocumentSettingsPanel;
import t3.utils.gui.settings.EncryptionSettingsPanel;
import t3.utils.gui.settings.IntelliShellPanel;
import t3.utils.gui.settings.JdbcDriversPanel;
import t3.utils.gui.settings.KeymapEditor;
import t3.utils.gui.settings.MongoToolsPanel;
import t3.utils.gui.settings.NotificationsPanel;
import t3.utils.gui.settings.ParallelOperationsPanel;
import t3.utils.gui.settings.SharingSettingsPanel;
import t3.utils.gui.settings.UpdatesTelemetryPage;
import t3.utils.gui.settings.UuidEncodingPanel;
import t3.utils.gui.color.ColorScheme;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.gui.color.SchemeEntry;
import app.utils.settings.AppProperties;
import t3.utils.settings.EditorTextSettings;

public class SettingsTreeBuilder {
    /**
     * Feature flags and SSH credential availability decide which nodes exist. Only the external
     * tools group receives externalToolsHandler.
     */
    public static SettingsSearch buildSettingsTree(final Composite parent, final Consumer selectionHandler, final Consumer<Runnable> externalToolsHandler) {
        // A LinkedHashSet keeps the roots in the order added, which is also the order find
        // searches them.
        final Set rootNodes = new LinkedHashSet<>();
        SettingsNode appearanceAndBehaviorTree = createAppearanceNode(parent, selectionHandler);
        SettingsNode toolsNode = createToolsNode(parent, selectionHandler);
        SettingsNode externalToolsTree = createExternalToolsNode(parent, selectionHandler, externalToolsHandler);

        rootNodes.add(appearanceAndBehaviorTree);
        rootNodes.add(toolsNode);
        rootNodes.add(externalToolsTree);
        // The team sharing root exists only when this flag check passes. It sits between external
        // tools and collection history.
        if (FeatureFlags.TEAM_SHARING.isEnabled(true)) {
            rootNodes.add(new SettingsNode(SettingsCategory2.TEAM_SHARING, new SharingSettingsPanel(parent)));
        }
        rootNodes.add(new SettingsNode(SettingsCategory2.COLLECTION_HISTORY, new CollectionHistoryPanel(parent)));
        rootNodes.add(new SettingsNode(SettingsCategory2.BACKGROUND_OPERATIONS, new ParallelOperationsPanel(parent)));
        rootNodes.add(new SettingsNode(SettingsCategory2.KEYMAP, new KeymapEditor(parent)));
        rootNodes.add(new SettingsNode(SettingsCategory2.ONLINE, new UpdatesTelemetryPage(parent)));

        SettingsNode advancedTree = createAdvancedNode(parent, selectionHandler);
        rootNodes.add(advancedTree);
        // The index is created before any keywords are added. A search made right after this
        // method returns finds nothing until the queued task has run.
        SettingsSearch searchIndex = new SettingsSearch(rootNodes);
        Shell shell = parent.getShell();
        // asyncExec queues the walk to run later on the display thread, after this method has
        // returned.
        shell.getDisplay().asyncExec(() -> {
            Deque nodesQueue = new ArrayDeque<>(rootNodes);
            while (!nodesQueue.isEmpty()) {
                // Roots are taken from the front, and each node's children are pushed onto the
                // front. Each subtree is therefore finished before the next root is reached.
                SettingsNode node = (SettingsNode) nodesQueue.pop();
                // A restricted app still builds every page but adds no keywords, so search always
                // returns an empty set.
                if (!AppInfo.getInstance().isRestricted()) {
                    searchIndex.addKeywords(node, node.getName().toLowerCase());
                }
                // The return value is discarded. The call is made once for every node, group pages
                // and leaves alike.
                node.getPage().getContent();
                // Never null here, because every node built in this class gets either the empty
                // list or a real list.
                for (SettingsNode child : (List<SettingsNode>) node.getChildren()) {
                    nodesQueue.push(child);
                }
            }
        });
        return searchIndex;
    }

    private static SettingsNode createToolsNode(Composite parent, Consumer selectionHandler) {
        // The same one-element list serves as the group page's links and as the node's children.
        List intelliShell = List.of(
                new SettingsNode(SettingsCategory2.INTELLISHELL, new IntelliShellPanel(parent))
        );

        return new SettingsNode(SettingsCategory2.TOOLS,
                new SettingsGroupPage(parent, "Customize the main tools available in " + AppInfo.getName() + ", and tailor their features to suit your workflow and needs.", selectionHandler, intelliShell),
                intelliShell);
    }

    private static SettingsNode createExternalToolsNode(final Composite parent, final Consumer selectionHandler, final Consumer externalToolsHandler) {
        final SettingsNode mongodbTools = new SettingsNode(SettingsCategory2.MONGODB_TOOLS, new MongoToolsPanel(parent));

        final SettingsNode aiHelperNode = new SettingsNode(SettingsCategory2.AIHELPER, new ConnectionManagerPanel(parent));
        final SettingsNode jdbcNode = new SettingsNode(SettingsCategory2.JDBC_DRIVERS, new JdbcDriversPanel(parent));

        List children;
        // With the ROBO flag on, only the MongoDB tools node is attached. Otherwise the order is
        // AI helper, MongoDB tools, then JDBC drivers.
        if (FeatureFlags.ROBO.isEnabled()) {
            children = new ArrayList<>(Arrays.asList(
                    mongodbTools
            ));
        } else {
            children = new ArrayList<>(Arrays.asList(
                    aiHelperNode,
                    mongodbTools,
                    jdbcNode
            ));
        }

        // This is the only group page given the external tools handler, which drives the JDBC
        // link's visibility.
        SettingsNode externalToolsTree = new SettingsNode(SettingsCategory2.EXTERNAL_TOOLS,
                new SettingsGroupPage(parent, "Integrate external applications and services to enhance functionality and leverage cutting-edge technologies.", selectionHandler, children, externalToolsHandler),
                children);

        return externalToolsTree;
    }

    private static SettingsNode createAdvancedNode(Composite parent, Consumer selectionHandler) {
        SettingsNode networkNode = new SettingsNode(SettingsCategory2.NETWORK, new ActionPanel(parent));
        SettingsNode securityNode = new SettingsNode(SettingsCategory2.SECURITY, new EncryptionSettingsPanel(parent));

        SettingsNode sshNode;
        // The SSH node exists only when credentials are present, and it is then appended last.
        Optional credentialsManager = SshCredentials.getInstance();
        if (credentialsManager.isPresent()) {
            sshNode = new SettingsNode(SettingsCategory2.SSH, new SshProfilesTab(parent, (CredentialManager) credentialsManager.get()));
        } else {
            sshNode = null;
        }

        SettingsNode legacyUuidNode = new SettingsNode(SettingsCategory2.LEGACY_UUID, new UuidEncodingPanel(parent));

        List children;
        if (sshNode != null) {
            children = Arrays.asList(networkNode, securityNode, legacyUuidNode, sshNode);
        } else {
            children = Arrays.asList(networkNode, securityNode, legacyUuidNode);
        }

        // The fixed-size list from Arrays.asList is both the page's link list and the node's
        // children.
        SettingsNode advancedNode = new SettingsNode(SettingsCategory2.ADVANCED_SETTINGS,
                new SettingsGroupPage(parent, "Enhance data security through authentication protocols, encryption methods, and access controls, while enabling compatibility with older systems using legacy UUID support.", selectionHandler, children),
                children);

        return advancedNode;
    }

    private static SettingsNode createAppearanceNode(Composite parent, Consumer selectionHandler) {
        SettingsNode collectionViewNode = new SettingsNode(SettingsCategory2.APPEARANCE, new CollectionViewPreferencePage(parent));
        SettingsNode behaviorNode = new SettingsNode(SettingsCategory2.BEHAVIOR, new DocumentSettingsPanel(parent));
        SettingsNode notificationsNode = new SettingsNode(SettingsCategory2.NOTIFICATIONS, new NotificationsPanel(parent));
        SettingsNode colorNode = createColorsNode(parent, selectionHandler);

        // The colors group is nested here as the fourth child, so it is a second-level group with
        // its own page.
        List children = Arrays.asList(collectionViewNode, behaviorNode, notificationsNode, colorNode);

        SettingsNode appearanceAndBehaviorNode = new SettingsNode(SettingsCategory2.APPEARANCE_AND_BEHAVIOR,
                new SettingsGroupPage(parent, "Customize " + AppInfo.getName() + " appearance and behavior to fit your needs: change themes, colors and notifications.", selectionHandler, children),
                children);

        return appearanceAndBehaviorNode;
    }

    /**
     * Builds three color panels, each given a default scheme, the items it colors, a getter for
     * the stored scheme and a setter that persists changes. The table and tree panels share the
     * selectable field types; the editor panel uses the editor token types.
     */
    private static SettingsNode createColorsNode(Composite parent, Consumer selectionHandler) {
        List dataTypes = List.of(FieldType.getSelectableTypes());
        List textTokenTypes = List.of(EditorTokenType.values());

        SettingsCategory2 tablePanelCategory = SettingsCategory2.TABLE_VIEW;
        ColorTabPanel tablePanelColorTabPanel = new ColorTabPanel(parent, tablePanelCategory.getCategoryName(), ColorScheme.createDefaultTypeScheme(), dataTypes,
                () -> AppProperties.getInstance().getTableViewColorDefinitions(),
                (Consumer<ColorScheme>) scheme -> AppProperties.getInstance().setTableViewColorDefinitions(scheme), true);
        SettingsNode tablePanelNode = new SettingsNode(tablePanelCategory, tablePanelColorTabPanel);

        SettingsCategory2 treePanelCategory = SettingsCategory2.TREE_VIEW;
        ColorTabPanel treePanelColorTabPanel = new ColorTabPanel(parent, treePanelCategory.getCategoryName(), ColorScheme.createDefaultTypeScheme(), dataTypes,
                () -> AppProperties.getInstance().getTreeViewColorDefinitions(),
                (Consumer<ColorScheme>) scheme -> AppProperties.getInstance().setTreeViewColorDefinitions(scheme), true);
        SettingsNode treePanelNode = new SettingsNode(treePanelCategory, treePanelColorTabPanel);

        SettingsCategory2 textEditorsCategory = SettingsCategory2.JSON_VIEW_EDITORS;
        ColorTabPanel textEditorsColorTabPanel = new ColorTabPanel(parent, textEditorsCategory.getCategoryName(), ColorScheme.createDefaultEditorScheme(), textTokenTypes,
                () -> EditorTextSettings.getInstance().getEditorColorDefinitions(), (Consumer<ColorScheme>) scheme -> {
            AppProperties.getInstance().setEditorColorDefinitions(scheme);
            EditorTextSettings.getInstance().setEditorColorDefinitions(scheme);
        }, false);
        SettingsNode textEditorsNode = new SettingsNode(textEditorsCategory, textEditorsColorTabPanel);

        // Link the table and tree color panels to each other
        tablePanelColorTabPanel.setSelectedItems(List.of(new SchemeEntry(treePanelCategory.getCategoryName(), treePanelColorTabPanel::getSettings)));
        // The method references are bound when these lines run, so both panels must already exist.
        // Each entry reads the other panel's settings only when called.
        treePanelColorTabPanel.setSelectedItems(List.of(new SchemeEntry(tablePanelCategory.getCategoryName(), tablePanelColorTabPanel::getSettings)));

        // Children are listed as editors, table view, tree view, which is their link order on the
        // page.
        List children = Arrays.asList(textEditorsNode, tablePanelNode, treePanelNode);

        SettingsNode colorNode = new SettingsNode(SettingsCategory2.COLORS,
                new SettingsGroupPage(parent, "Customize the color scheme of selected data types in Studio 3T.\n", selectionHandler, children),
                children);

        return colorNode;
    }
}
