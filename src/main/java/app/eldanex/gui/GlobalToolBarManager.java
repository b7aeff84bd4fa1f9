/*
 * Builds and runs the main window's global toolbar. It either takes the shell's native toolbar or
 * creates one inside a themed container, then fills it with tool items, dropping any whose
 * AppFeature the license lacks. A right-click menu lets the user change icon size, labels and
 * visibility. All state is static and shared, so initialize must run before any other method.
 * Every settings change goes through rebuildToolBar, which disposes the items and calls
 * populateToolBar again; that call also renews the license snapshot and the item-to-descriptor map
 * that tooltips read. Visibility is saved in the shell history.
 */
package app.eldanex.gui;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.License;
import t3.common.license.dialog.UpsellDialog;
import app.task.ui.TaskType;
import app.utils.AppFeature;
import app.utils.Edition;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import app.utils.StudioTool;
import app.utils.connman.Connection4;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.ColorUtil;
import app.utils.gui.ImageCache;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class GlobalToolBarManager {
    private static final boolean isWindows	= Platform2.isWindows();
    private static final boolean isLinux	= Platform2.isLinux();
    private static final boolean isMac		= Platform2.isMac();
    /**
     * Marks the three macOS releases on which the shell toolbar is never used; the toolbar is then
     * built inside the container instead (see setupToolBar).
     */
    private static final boolean isMacRecent = Platform2.isMacOsMonterey() || Platform2.isMacOsVentura() || Platform2.isMacOsSonoma();
    /**
     * Extra vertical gap in pixels below a drop-down item when its popup menu is placed: 0 on
     * Windows, 4 elsewhere.
     */
    static final int menuYOffset = isWindows ? 0 : 4;
    private static final int spacing = 8;
    /**
     * Width used by addSpacer on all platforms except recent macOS, where addSpacer always uses
     * 25.
     */
    private static final int separatorWidth = isWindows ? 25 : 10;

    static AppWindow appWindow;
    /**
     * Either the shell's native toolbar or a ToolBar created in toolBarContainer; on Linux every
     * rebuild replaces it with a new widget.
     */
    static ToolBar globalToolBar;
    private static Composite toolBarContainer;

    /**
     * License snapshot taken by each populateToolBar; refreshIfChanged compares it with the
     * current license to decide whether to rebuild.
     */
    private static License edition;
    /**
     * Set when hiding has swapped out the native view; handleViewDetach reads it to know that
     * showing needs a swap back and a repopulation.
     */
    private static boolean viewDetached = false;
    /**
     * Holds the toolbar's own "view" field while the container's view is written in its place; it
     * is written back on restore or on shell close.
     */
    private static Object savedView;

    /**
     * The one live tooltip; showTooltip disposes it before making a new one.
     */
    static Tooltip tooltip;
    /**
     * Maps each ToolItem to the FeatureDescriptor it was built from; populateToolBar starts a new
     * empty map, and items without an entry, such as spacers, get no tooltip.
     */
    private static Map itemActions;
    /**
     * Identifier passed to the appWindow open calls made from toolbar items.
     */
    private static final String toolbarId = "globalToolbar";

    /**
     * The order is required: restorePreferences sets the icon mode and label flag that
     * setupToolBar reads while building items, and its result (show or hide) can only be applied
     * once the toolbar exists. refreshIfChanged is then registered as an update callback.
     */
    public static void initialize(AppWindow appWindow) {
        GlobalToolBarManager.appWindow = appWindow;
        boolean isSilentRelaunchPrevented = restorePreferences();
        createContainer();
        setupToolBar();
        applyVisibility(isSilentRelaunchPrevented);
        AppInfo.getShutdownRegistry().onUpdate(GlobalToolBarManager::refreshIfChanged);
    }

    private static void createContainer() {
        // The container is a full-width row of the shell's grid with zero margins;
        // configureContainerLayout may replace this layout with platform margins.
        toolBarContainer = new ThemedComposite(AppWindow.getShell(), SWT.NONE);
        toolBarContainer.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).span(1, 1).grab(true, false).build());
        toolBarContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 0, 0).build());
    }

    private static void setupToolBar() {
        // On recent macOS the shell toolbar is never requested, so globalToolBar stays null and
        // the container path below is taken.
        if (!isMacRecent) globalToolBar = AppWindow.getShell().getToolBar();
        // Null means no native toolbar: a plain ToolBar is built in the container with its own
        // border painter. Otherwise the shell's toolbar is adopted and given the arrow painter,
        // the resize and close hooks, and the view menu.
        if (null == globalToolBar) {
            configureContainerLayout();
            installBorderPainter();
            recreateToolBar();
        } else {
            globalToolBar.setForeground(ColorUtil.textForegroundAlt());
            installDropdownArrowPainter();
            globalToolBar.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).span(1, 1).grab(true, false).build());
            installViewHooks();
            attachViewMenu(globalToolBar);
        }
        // These listeners are added after the branch, so they attach to whichever toolbar was
        // chosen.
        globalToolBar.addMouseTrackListener(new ChangeSourceMenuListener());
        installMouseListener();
        populateToolBar(globalToolBar);
    }

    private static void installBorderPainter() {
        toolBarContainer.addPaintListener(event -> {
            // The border is drawn only on Windows and recent macOS; while the toolbar is hidden it
            // is painted in the container's background colour, so it disappears.
            if (isWindows || isMacRecent) {
                final Color borderColor = Theme.resolveColorFrom("smooth-border", ColorUtil.rgb(203, 202, 203));
                SwtUtils.drawBorder(event.gc, toolBarContainer, globalToolBar.isVisible() ? borderColor : toolBarContainer.getBackground(), false, true, false, false);
            }
        });
    }

    private static void configureContainerLayout() {
        // Recent macOS gets margins 10, 1, 8, 8 and the rest 0, 0, 4, 4, in the argument order of
        // GridLayoutBuilder.margins.
        if (isMacRecent)
            toolBarContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(10, 1, 8, 8).build());
        else
            toolBarContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 4, 4).build());
    }

    private static void installDropdownArrowPainter() {
        globalToolBar.addPaintListener(event -> {
            // In the dark theme an arrow image is painted on each DROP_DOWN item, 5 scaled pixels
            // in from the item's right edge and drawn at 9x6. Example at 100% scale: an item at
            // x=100 with width 60 and a 9-wide image gets the arrow at x=100+60-9-5=146.
            if (ThemeSettings.instance.isDarkTheme()) {
                for (ToolItem item : globalToolBar.getItems()) {
                    final Rectangle itemBounds = item.getBounds();
                    if ((item.getStyle() & SWT.DROP_DOWN) != 0) {
                        final Image image = ImageCache.getImage("t3/utils/Icons8/dark/Dropdown-arrow.png");
                        final Rectangle bounds = image.getBounds();
                        event.gc.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, itemBounds.x + itemBounds.width - bounds.width - SwtUtils.scaleX(5), globalToolBar.getBounds().height / 2 - bounds.height + SwtUtils.scaleY(Platform2.isMacCatalinaOrEarlier() ? 2 : 1), 9, 6);
                    }
                }
            }
        });
    }

    private static void installViewHooks() {
        // Redraws on shell resize so the painted arrows follow the item positions.
        AppWindow.getShell().addListener(SWT.Resize, event -> globalToolBar.redraw());
        // On close, writes the saved original view back into the toolbar if it is still swapped
        // out; any failure is ignored.
        AppWindow.getShell().addListener(SWT.Close, event -> {
            if (savedView != null) {
                try {
                    FieldUtils.writeField(globalToolBar, "view", savedView);
                } catch (Exception ignored) {}
            }
        });
    }

    private static void installMouseListener() {
        globalToolBar.addMouseListener(new ChangeTypeMenuListener());
    }

    /**
     * Does nothing if the container was never created. The new toolbar fills and grabs space in
     * both directions, takes the container's background and gets the view menu.
     */
    private static void recreateToolBar() {
        if (toolBarContainer == null) return;
        toolBarContainer.layout(true, true);
        if (FeatureFlags.ROBO.isEnabled()) {
            globalToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolBarContainer);
        } else {
            globalToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolBarContainer);
        }
        globalToolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        globalToolBar.setBackground(toolBarContainer.getBackground());
        attachViewMenu(globalToolBar);
    }

    private static void setItemText(ToolItem item, String text) {
        if (isLinux && IconSettings.isIconsHidden())
            item.setText("" + text + "");
        else
            item.setText(text);
    }

    /**
     * Does nothing while the toolbar is missing or disposed, or while the window is still
     * initialising. It rebuilds when the snapshot or the current license has the FREE edition,
     * when either is trial-only, or when their most valuable editions differ. So two equal paid
     * non-trial licenses cause no rebuild, but a free license rebuilds on every call.
     */
    public static void refreshIfChanged() {
        if (SwtUtils.isWidgetDisposedOrNull(globalToolBar) || appWindow.isInitialising()) return;
        final boolean mostValuableEditionChanged = edition.getMostValuableEdition() == Edition.FREE || AppInfo.getLicense().getMostValuableEdition() == Edition.FREE;
        final boolean trialModeChanged = edition.isTrialOnly() || AppInfo.getLicense().isTrialOnly();
        final boolean editionChanged = edition.getMostValuableEdition() != AppInfo.getLicense().getMostValuableEdition();
        final boolean valueChanged = mostValuableEditionChanged || editionChanged || trialModeChanged;
        if (valueChanged) rebuildToolBar();
    }

    /**
     * Disposes items first, then any remaining child controls such as spacer controls; the caller
     * must fill the toolbar again afterwards.
     */
    public static void disposeItems(ToolBar toolBar) {
        for (ToolItem toolItem : toolBar.getItems()) toolItem.dispose();
        for (Control children : toolBar.getChildren()) children.dispose();
    }

    /**
     * Redraw is turned off around the dispose and refill. On Linux the ToolBar widget itself is
     * disposed and recreated in the container, and its height hint is reset from the row height.
     * Afterwards the parent and shell are laid out again, the tabs are refreshed and the window
     * state is saved.
     */
    private static void rebuildToolBar() {
        globalToolBar.getParent().setRedraw(false);
        disposeItems(globalToolBar);
        if (isLinux) {
            globalToolBar.dispose();
            recreateToolBar();
            resetHeight(globalToolBar);
        }
        populateToolBar(globalToolBar);
        globalToolBar.getParent().setRedraw(true);
        globalToolBar.getParent().layout(true, true);
        globalToolBar.getParent().redraw();
        AppWindow.getShell().layout(true, true);
        if (appWindow.getTabs() != null) appWindow.getTabs().refresh();
        appWindow.saveOwnState();
    }

    /**
     * The call order sets the visual order of the items. Spacers and group separators skip an
     * empty toolbar, and group separators also skip a toolbar whose last item already has
     * SEPARATOR style, so tools dropped by the license leave no doubled gap.
     */
    private static void populateToolBar(ToolBar toolBar) {
        // The snapshot and map are reset before any item is added, so tooltipText and
        // refreshIfChanged always see the current build.
        edition = AppInfo.getLicense();
        itemActions = new HashMap<>();
        addConnectItem(toolBar);
        // On macOS releases not covered by isMacRecent, a native separator follows the connect
        // item.
        if (isMac && !isMacRecent) new ToolItem(toolBar, SWT.SEPARATOR);
        addSpacer(toolBar);
        addCollectionItems(toolBar);
        addQueryItems(toolBar);
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.QUERY_PROFILER, AppFeature.QUERY_PROFILER, GuiIcon.GlobalToolBarQueryProfiler, () -> appWindow.openQueryProfiler()));
        addGroupSeparator(toolBar);
        addSpacer(toolBar);
        addCompareSchemaItems(toolBar);
        addSpacer(toolBar);
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.TASKS, AppFeature.TASKS, GuiIcon.GlobalToolBarTasks, () -> appWindow.openTasksTabForSelection()));
        addGroupSeparator(toolBar);
        addExportImportItems(toolBar);
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.DATAMASKING, AppFeature.DATA_MASKING, GuiIcon.GlobalToolBarDataMasking, () -> appWindow.runActionCurrent(TaskType.DATA_MASKING)));
        addGroupSeparator(toolBar);
        addSqlMigrationItem(toolBar);
        addAccessItems(toolBar);
        // The ROBO flag chooses between the feedback item here and the upsell item below, so
        // exactly one of the two is added.
        if (!FeatureFlags.ROBO.isEnabled()) {
            addSpacer(toolBar);
            // Feedback has no AppFeature, so it is always added; it opens the feedback link with
            // the platform's default program.
            addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.FEEDBACK, null, GuiIcon.GlobalToolBarFeedback, () -> Program.launch(DocLinks.globalToolbarFeedback.asString())));
        }
        if (FeatureFlags.ROBO.isEnabled()) {
            addGroupSeparator(toolBar);
            addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.WANT_MORE, null, GuiIcon.GlobalToolBarWantMore, () -> new UpsellDialog(toolBar.getShell()).open()));
        }
    }

    private static void addAccessItems(ToolBar toolBar) {
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.USERS, AppFeature.USERS_TAB, GuiIcon.GlobalToolBarUsers, () -> appWindow.openUsersTabForSelection()));
        // Roles passes applyText true, so its label goes through setItemText.
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.ROLES, AppFeature.ROLES_TAB, GuiIcon.GlobalToolBarRoles, () -> appWindow.openRolesTabForSelection()), true);
    }

    private static void addCompareSchemaItems(ToolBar toolBar) {
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.COMPARE, AppFeature.COMPARE_AND_SYNC, GuiIcon.GlobalToolBarDCS, () -> appWindow.compareSelection()));
        addGroupSeparator(toolBar);
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.SCHEMA, AppFeature.SCHEMA_EXPLORER, GuiIcon.GlobalToolBarSchema, () -> appWindow.openSchemaTab()));
        addGroupSeparator(toolBar);
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.RESCHEMA, AppFeature.RESCHEMA, GuiIcon.GlobalToolBarReschema, () -> appWindow.runActionCurrent(TaskType.RESCHEMA)));
    }

    private static void addQueryItems(ToolBar toolBar) {
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.SQL, AppFeature.SQL_QUERY, GuiIcon.GlobalToolBarSQL, () -> appWindow.openSqlQuery(toolbarId)));
        addGroupSeparator(toolBar);
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.AGGREGATE, AppFeature.AGGREGATION_EDITOR, GuiIcon.GlobalToolBarAggregation, () -> appWindow.openViewByName(toolbarId)));
        addGroupSeparator(toolBar);
    }

    private static void addCollectionItems(ToolBar toolBar) {
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.COLLECTION, AppFeature.COLLECTION_TAB, GuiIcon.GlobalToolBarCollection, () -> appWindow.openViewOrFallback(toolbarId)));
        addGroupSeparator(toolBar);
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.INTELLISHELL, AppFeature.INTELLISHELL, FeatureFlags.ROBO.isEnabled() ? GuiIcon.IntelliShell : GuiIcon.GlobalToolBarIntelliShell, () -> appWindow.openScript(toolbarId)));
        addGroupSeparator(toolBar);
    }

    private static void addExportImportItems(ToolBar toolBar) {
        // Export and import have no AppFeature, so addFeatureItem always adds them.
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.EXPORT, null, FeatureFlags.ROBO.isEnabled() ? GuiIcon.RoboGlobalToolBarExport : GuiIcon.GlobalToolBarExport, () -> appWindow.exportSelection()), true);
        addGroupSeparator(toolBar);
        addFeatureItem(toolBar, new FeatureDescriptor(StudioTool.IMPORT, null, FeatureFlags.ROBO.isEnabled() ? GuiIcon.RoboGlobalToolBarImport : GuiIcon.GlobalToolBarImport, () -> appWindow.openImport()), true);
        addGroupSeparator(toolBar);
    }

    /**
     * Text is set only while labels are visible; applyText sends it through setItemText, otherwise
     * setText is used directly.
     */
    private static ToolItem addItem(ToolBar toolBar, int style, String title, boolean applyText) {
        final ToolItem item = new ToolItem(toolBar, style);
        if (IconSettings.textVisible) {
            if (applyText)
                setItemText(item, title);
            else
                item.setText(title);
        }
        return item;
    }

    private static ToolItem addItem(ToolBar toolBar, int style, String title) {
        return addItem(toolBar, style, title, false);
    }

    private static void addConnectItem(ToolBar toolBar) {
        // Connect is a DROP_DOWN whose descriptor has a null action; it is put in itemActions only
        // for its tooltip, and the listener given the item handles clicks.
        final ToolItem item = addItem(toolBar, SWT.DROP_DOWN, StudioTool.CONNECT.getName());
        item.setImage(iconFor(FeatureFlags.ROBO.isEnabled() ? GuiIcon.CreateNewConnection : GuiIcon.GlobalToolBarConnect));
        itemActions.put(item, new FeatureDescriptor(StudioTool.CONNECT, null, GuiIcon.GlobalToolBarConnect, null));
        item.addSelectionListener(new AddFieldMenuListener(item));
    }

    /**
     * Builds a new popup with one entry per non-null recent connection, or one disabled
     * placeholder if there are none. Each entry shows the label, a 16x16 tile in the connection's
     * colour or a blank image, and the quick-connect accelerator if one is set. The popup opens at
     * the item's x and at the item's height plus menuYOffset; for example, an item at x=40 and 30
     * high on macOS gives the toolbar point (40, 34), which is then turned into display
     * coordinates.
     */
    static void showRecentConnections(ToolItem item) {
        final Menu menu = new Menu(AppWindow.getShell(), SWT.POP_UP);
        List<Connection4> connections = (List<Connection4>) appWindow.getConnectionManager().getRecentConnections().stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (connections.isEmpty()) {
            final ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.PUSH);
            menuItem.setText("No recent connections");
            menuItem.setEnabled(false);
        } else {
            for (Connection4 connection : connections) {
                final ActionMenuItem recentConnectionItem = new ActionMenuItem(menu, SWT.PUSH);
                recentConnectionItem.setText(connection.getLabel(true));
                final Color color = connection.getAppearance().getColor();
                if (color == null)
                    recentConnectionItem.applyBlankImage();
                else
                    recentConnectionItem.setImage(ImageCache.createColorTile(color, 16, 16));
                final ShortcutAction2 shortcutAction = connection.getQuickConnectShortcutValue();
                if (shortcutAction != null) ShortcutBinder.setMenuAccelerator(recentConnectionItem, shortcutAction);
                recentConnectionItem.addSelectionListener(new RecentConnectionSelectionListener(connection));
            }
        }
        final Rectangle itemBounds = item.getBounds();
        final Point point = new Point(itemBounds.x, itemBounds.height + menuYOffset);
        final Point global = globalToolBar.toDisplay(point);
        menu.setLocation(global.x, global.y);
        menu.setVisible(true);
    }

    private static void addFeatureItem(ToolBar toolBar, FeatureDescriptor feature, boolean applyText) {
        // A null AppFeature always passes; otherwise the item is created only if the license has
        // the feature, so a missing feature leaves no item at all rather than a disabled one.
        if (feature.getAppFeature() == null || AppInfo.hasFeature(feature.getAppFeature())) {
            final ToolItem item = addItem(toolBar, SWT.PUSH, feature.getTitle().getName(), applyText);
            item.setImage(iconFor(feature.getIcon()));
            itemActions.put(item, feature);
            item.addSelectionListener(new FeatureSelectionListener(feature));
        }
    }

    private static void addFeatureItem(ToolBar toolBar, FeatureDescriptor feature) {
        addFeatureItem(toolBar, feature, false);
    }

    private static void addSqlMigrationItem(ToolBar toolBar) {
        // The migration drop-down appears only with SQL_MIGRATION; its descriptor has no action,
        // and ToolItemMenuListener gets both the item and the toolbar.
        if (!AppInfo.hasFeature(AppFeature.SQL_MIGRATION)) return;
        final ToolItem item = addItem(toolBar, SWT.DROP_DOWN, StudioTool.SQLMIGRATION.getName());
        item.setImage(iconFor(GuiIcon.GlobalToolBarSQLMigration));
        itemActions.put(item, new FeatureDescriptor(StudioTool.SQLMIGRATION, AppFeature.SQL_MIGRATION, GuiIcon.GlobalToolBarSQLMigration, null));
        item.addSelectionListener(new ToolItemMenuListener(item, toolBar));
    }

    private static void addGroupSeparator(ToolBar toolBar) {
        final int itemCount = toolBar.getItemCount();
        // No separator at the start or right after another separator. Windows, and Linux with
        // icons hidden, get an 8-pixel spacer with flag true; recent macOS gets a 6-pixel one with
        // flag false; other cases add nothing. Each spacer control gets the view menu, so
        // right-clicking a gap works too.
        if (itemCount == 0 || (toolBar.getItem(itemCount - 1).getStyle() & SWT.SEPARATOR) != 0) return;
        if (isWindows || (isLinux && IconSettings.isIconsHidden()))
            attachViewMenu(SwtUtils.createSpacerToolItem(toolBar, spacing, true).getControl());
        else if (isMacRecent)
            attachViewMenu(SwtUtils.createSpacerToolItem(toolBar, 6, false).getControl());
    }

    /**
     * Unlike addGroupSeparator, an existing trailing separator is resized to the wanted width
     * instead of being skipped. Example on Windows: an 8-pixel group separator followed by
     * addSpacer becomes 25 wide.
     */
    private static void addSpacer(ToolBar toolBar) {
        final int itemCount = toolBar.getItemCount();
        if (itemCount == 0) return;
        final ToolItem lastItem = toolBar.getItem(itemCount - 1);
        final int desiredSeparatorWidth = isMacRecent ? 25 : separatorWidth;
        if ((lastItem.getStyle() & SWT.SEPARATOR) == 0)
            attachViewMenu(SwtUtils.createSpacerToolItem(toolBar, desiredSeparatorWidth, !isMacRecent).getControl());
        else if (lastItem.getWidth() != desiredSeparatorWidth)
            lastItem.setWidth(desiredSeparatorWidth);
    }

    public static Image iconFor(GuiIcon icon) {
        // Returns null while icons are hidden, so items show text only; otherwise looks up the
        // registry entry for the icon under the current icon size.
        if (IconSettings.isIconsHidden()) return null;
        return IconRegistry2.getIconByName(IconRegistry2.getIconPath(icon).replaceAll("", String.format("", IconSettings.iconMode.getSize(), IconSettings.iconMode.getSize())));
    }

    private static void attachViewMenu(Control control) {
        // Shorthand that adds the Hide item and runs no extra handler.
        attachViewMenu(control, true, () -> {});
    }

    /**
     * Attaches a right click menu to the control that controls its display prefs
     *
     * @param control The control to attach the popup menu to
     * @param addHideToolbarItem Also present a Hide global toolbar item in the menu
     * @param handler The handler to run after an icon or label option has been selected
     */
    public static void attachViewMenu(Control control, boolean addHideToolbarItem, Runnable handler) {
        // With ROBO enabled no menu is attached. Each display option calls setIconMode or
        // setShowLabels, which rebuild the toolbar, and then runs handler.
        if (control == null) return;
        if (FeatureFlags.ROBO.isEnabled()) return;
        final Menu menu = new Menu(control.getShell());
        final MenuItem largeIcons = new MenuItem(menu, SWT.CHECK);
        largeIcons.setText("Show large icons");
        largeIcons.addListener(SWT.Selection, event -> {
            setIconMode(IconSize.LARGE_ICONS);
            handler.run();
        });
        final MenuItem smallIcons = new MenuItem(menu, SWT.CHECK);
        smallIcons.setText("Show small icons");
        smallIcons.addListener(SWT.Selection, event -> {
            setIconMode(IconSize.SMALL_ICONS);
            handler.run();
        });
        final MenuItem noIcons = new MenuItem(menu, SWT.CHECK);
        noIcons.setText("Don't show icons");
        noIcons.addListener(SWT.Selection, event -> {
            setIconMode(IconSize.NO_ICONS);
            handler.run();
        });
        new MenuItem(menu, SWT.SEPARATOR);
        final MenuItem labels = new MenuItem(menu, SWT.CHECK);
        labels.setText("Show labels");
        labels.addListener(SWT.Selection, event -> {
            setShowLabels(labels.getSelection());
            handler.run();
        });
        if (addHideToolbarItem) {
            new MenuItem(menu, SWT.SEPARATOR);
            final ActionMenuItem hide = new ActionMenuItem(menu, SWT.NONE);
            hide.setText("Hide global toolbar");
            hide.setAccelerator(ShortcutAction2.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.getFirstAccelerator());
            hide.addListener(SWT.Selection, event -> toggleVisibility());
        }
        // The check marks are set from IconSettings just before each right-button popup, so the
        // CHECK items never have to clear one another. Labels are disabled while icons are hidden,
        // and "Don't show icons" is disabled while text is hidden, so the user cannot turn off
        // both.
        control.addListener(SWT.MouseUp, event -> {
            if (event.button == 3) {
                largeIcons.setSelection(IconSettings.iconMode == IconSize.LARGE_ICONS);
                smallIcons.setSelection(IconSettings.iconMode == IconSize.SMALL_ICONS);
                noIcons.setSelection(IconSettings.iconMode == IconSize.NO_ICONS);
                labels.setSelection(IconSettings.textVisible);
                labels.setEnabled(!IconSettings.isIconsHidden());
                noIcons.setEnabled(!IconSettings.isTextHidden());
                menu.setVisible(true);
            }
        });
    }

    public static void resetHeight(ToolBar toolBar) {
        applyHeightHint(toolBar, IconSettings.getRowHeight());
    }

    /**
     * The hint is set only if the parent's layout data is GridData; -1 (SWT.DEFAULT) lets the
     * layout compute the height. The shell is then laid out again and the window state saved.
     */
    private static void applyHeightHint(ToolBar toolBar, int hint) {
        final Object layoutData = toolBar.getParent().getLayoutData();
        if (layoutData instanceof GridData) ((GridData) layoutData).heightHint = hint;
        toolBar.getParent().redraw();
        AppWindow.getShell().layout(true, true);
        appWindow.saveOwnState();
    }

    /**
     * The preference is saved first, and the macOS view swap happens before the visibility change.
     * A hidden toolbar gets a height hint of 0 on macOS and 5 scaled pixels elsewhere; a shown one
     * gets -1.
     */
    private static void applyVisibility(boolean value) {
        savePreference(value);
        handleViewDetach(value);
        // Keep the shell bounds unchanged while the toolbar is shown or hidden
        final Rectangle shellBounds = AppWindow.getShell().getFullScreen() ? null : AppWindow.getShell().getBounds();
        globalToolBar.setVisible(value);
        if (shellBounds != null) AppWindow.getShell().setBounds(shellBounds);
        applyHeightHint(globalToolBar, value ? -1 : SwtUtils.scaleX(isMac ? 0 : 5));
        if (appWindow.getTabs() != null) appWindow.getTabs().refresh();
    }

    /**
     * Only on macOS outside isMacRecent: hiding disposes the items and swaps in the container's
     * view; showing after a detach swaps back and refills, because the items were disposed.
     */
    private static void handleViewDetach(boolean value) {
        final boolean isReconnectable = isMac && !isMacRecent;
        if (!value && isReconnectable) {
            disposeItems(globalToolBar);
            viewDetached = true;
            swapView(false);
        } else if (value && viewDetached) {
            swapView(true);
            populateToolBar(globalToolBar);
        }
    }

    public static boolean isVisible() {
        if (globalToolBar == null || globalToolBar.isDisposed()) return false;
        return globalToolBar.isVisible();
    }

    public static void toggleVisibility() {
        if (globalToolBar == null || globalToolBar.isDisposed()) return;
        // Redraw is suspended except on Windows. If the result is hidden, a notice tells how to
        // turn the toolbar back on.
        if (!isWindows) globalToolBar.setRedraw(false);
        applyVisibility(!globalToolBar.isVisible());
        globalToolBar.setRedraw(true);
        if (!globalToolBar.isVisible())
            NoticeManager.instance.showNotice(AppWindow.getShell(), NoticeType.INFO, "The global toolbar has been hidden and can be re-enabled through the View menu, or using the shortcut " + ShortcutAction2.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.formatFirstKeyCombination());
    }

    private static void savePreference(boolean showToolbar) {
        // Saved as "collapsed", the inverse of shown, under the "AppWindow.shell." key.
        AppProperties.getInstance().getHistory().saveCollapsed("AppWindow.shell.", !showToolbar);
    }

    /**
     * Returns whether the toolbar should be shown. ROBO always uses ROBO_ICONS with labels and
     * shows it. Otherwise size and labels come from the properties, and the toolbar is shown
     * unless the history says collapsed; the default is false, so a fresh setup shows it.
     */
    private static boolean restorePreferences() {
        if (FeatureFlags.ROBO.isEnabled()) {
            IconSettings.setIconMode(IconSize.ROBO_ICONS);
            IconSettings.setTextVisible(true);
            return true;
        } else {
            IconSettings.setIconMode(IconSize.fromInt(AppProperties.getInstance().getToolbarIconsSize()));
            IconSettings.setTextVisible(AppProperties.getInstance().isToolbarShowLabels());
            return !AppProperties.getInstance().getHistory().loadCollapsed("AppWindow.shell.", false);
        }
    }

    public static void reloadPreferences() {
        // Reapplies the icon mode and labels without a rebuild; the visibility result is dropped.
        restorePreferences();
    }

    private static void swapView(boolean restore) {
        // Acts only while the toolbar is alive and only on macOS outside isMacRecent. Detaching
        // reads SWT Control's private "view" field from both the toolbar and the container, keeps
        // the toolbar's own value in savedView and writes the container's into the toolbar.
        // Restore writes it back and clears savedView. Exceptions are swallowed.
        final boolean shouldIgnore = (!SwtUtils.isWidgetDisposedOrNull(globalToolBar) && isMac && !isMacRecent) ? false : true;
        if (shouldIgnore) return;
        try {
            if (!restore) {
                final Field field = Control.class.getDeclaredField("view");
                field.setAccessible(true);
                savedView = field.get(globalToolBar);
                final Object real = field.get(toolBarContainer);
                FieldUtils.writeField(globalToolBar, "view", real);
            } else if (savedView != null) {
                FieldUtils.writeField(globalToolBar, "view", savedView);
                savedView = null;
            }
        } catch (Exception ignored) {}
    }

    static void showTooltip(MouseEvent event) {
        // Any previous tooltip is disposed first; nothing is shown over an empty area or over an
        // item without a descriptor.
        hideTooltip();
        final ToolItem item = globalToolBar.getItem(new Point(event.x, event.y));
        if (item == null) return;
        final String tipText = tooltipText(item);
        if (tipText == null) return;
        tooltip = new Tooltip(globalToolBar.toDisplay(event.x, event.y), globalToolBar.getShell(), tipText, !item.isEnabled());
    }

    private static String tooltipText(ToolItem item) {
        if ((FeatureDescriptor) itemActions.get(item) == null) return null;
        final StudioTool menuOption = ((FeatureDescriptor) itemActions.get(item)).getTitle();
        final AppFeature appFeature = ((FeatureDescriptor) itemActions.get(item)).getAppFeature();
        final boolean enabled = item.isEnabled();
        // Disabled items get a suffix naming the lowest edition that enables their feature.
        final String disabledText = enabled ? "" : ".\n\nThis tool is available from Quillbase " + appFeature.minimumEnablingEdition().displayString() + ".";
        return menuOption.getToolTipText() + disabledText;
    }

    public static void hideTooltip() {
        if (tooltip != null) tooltip.dispose();
    }

    public static void setIconMode(IconSize iconSize) {
        // The settings change first, and the rebuild then recreates every item under the new mode.
        IconSettings.setIconMode(iconSize);
        rebuildToolBar();
    }

    public static IconSize getIconMode() {
        return IconSettings.iconMode;
    }

    public static void setShowLabels(boolean showIconTexts) {
        IconSettings.setTextVisible(showIconTexts);
        rebuildToolBar();
    }

    public static boolean isAvailable() {
        // Returns whether labels are visible.
        return IconSettings.isTextVisible();
    }

    // Names used by the preference page and the main window.

    public static IconSize getIconSize() {
        return getIconMode();
    }

    public static void setIconSize(IconSize iconSize) {
        setIconMode(iconSize);
    }

    public static boolean isShowLabels() {
        return isAvailable();
    }

    /** Rebuilds the toolbar, e.g. after the license or the settings changed. */
    public static void refresh() {
        // Unlike refreshIfChanged, this rebuilds whatever the license, and even while the window
        // is initialising.
        if (SwtUtils.isWidgetDisposedOrNull(globalToolBar)) return;
        rebuildToolBar();
    }

    /** Large icons with labels, the state of a fresh installation. */
    public static void resetToDefaults() {
        // The icon mode is set without a rebuild, so the single rebuild inside setShowLabels
        // applies both changes.
        IconSettings.setIconMode(IconSize.LARGE_ICONS);
        setShowLabels(true);
    }
}
