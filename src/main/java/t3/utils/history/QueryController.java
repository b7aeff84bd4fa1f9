/*
 * Dialog with a tab folder holding an optional history tab and a bookmark tab for one query type.
 * The history tab exists only when a delete callback is given, and it receives the bookmark panel.
 * The load, save and delete callbacks are passed to the panels. selectedTab starts from the
 * constructor, is forced to BOOKMARK when there is no history tab, and is updated by onTabSelected
 * through SelectionForwarder. The Load button reads it to decide which panel's onOpen runs. Close
 * defers close() to the display's event loop.
 */
package t3.utils.history;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.actions.ExpandedNodeStore;
import eldanex.gui.recent.HistoryList;
import eldanex.gui.recent.ResourceRegistry;
import app.utils.Platform2;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabFolder2;

public class QueryController extends BaseDialog {

    private final TabType queryType;
    /**
     * Not final because the initial tab choice can be overridden and tab clicks update it.
     */
    private ToolbarMode selectedTab;
    private QueryHistoryPanel historyTab;
    private final HistoryList filter;
    private final ResourceRegistry settings;
    /**
     * These three callbacks are handed to the panels when the dialog area is built.
     */
    BiConsumer onLoad;
    BiConsumer onSave;
    BiConsumer onDelete;
    private final Optional selectedItem;
    private ExpandedNodeStore folderTree;
    private BookmarkPanel bookmarkTab;

    /**
     * queryType, selectedTab, onLoad, filter and settings must be non-null; onSave, onDelete and
     * selectedItem may be null, and a null onDelete drops the history tab. The dialog is centred
     * at 650 by 600.
     */
    public QueryController(
            final Shell parent, final TabType queryType, final ToolbarMode selectedTab, final Optional selectedItem,
            final HistoryList filter, final ResourceRegistry settings,
            final BiConsumer onLoad, final BiConsumer onSave, final BiConsumer onDelete) {
        super(parent, "HistoryBookmarkManagerWindow_", true);
        this.queryType = Objects.requireNonNull(queryType);
        this.selectedTab = Objects.requireNonNull(selectedTab);
        this.selectedItem = selectedItem;
        this.onLoad = Objects.requireNonNull(onLoad);
        this.onSave = onSave;
        this.onDelete = onDelete;
        this.filter = Objects.requireNonNull(filter);
        this.settings = Objects.requireNonNull(settings);
        centerWithSize(650, 600);
        setTitle(queryType.getManagerTabTitle());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(GridLayoutBuilder.create().spacing(10, 10).marginSize(10, 10).build());
        container.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        final TabFolder2 folder = new TabFolder2(container, true);
        folder.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        // the history panel needs the bookmark panel, so create that first

        bookmarkTab = new BookmarkPanel(this, queryType, settings, onLoad, onSave);
        // Without a delete callback the history tab is left out and historyTab stays null.
        if (onDelete != null) {
            historyTab = new QueryHistoryPanel(
                    this, queryType, filter,
                    onLoad, onSave, onDelete,
                    bookmarkTab, selectedItem);
            folder.addTab(ToolbarMode.HISTORY.getTabTitle(queryType), historyTab.createPanel(folder));
        }

        folder.addTab(ToolbarMode.BOOKMARK.getTabTitle(queryType), bookmarkTab.createPanel(folder));

        folder.addSelectionListener(new SelectionForwarder(this));

        // The tab that gets focus in its find control once the dialog is up.
        final QuerySubTab tab2Open;
        if (historyTab == null) {
            selectedTab = ToolbarMode.BOOKMARK;
            tab2Open = bookmarkTab;
        } else if (ToolbarMode.BOOKMARK.equals(selectedTab)) {
            // Index 1 is the bookmark tab because the history tab, present in this branch, was
            // added first at index 0.
            folder.setSelection(1);
            tab2Open = bookmarkTab;
        } else {
            tab2Open = historyTab;
        }

        // Deferred so the find control is focused only after the dialog area has been fully built.
        SwtUtils.asyncExecOnDisplay(() -> tab2Open.openFind());

        return container;
    }

    /**
     * Maps the clicked tab back to a ToolbarMode by comparing its text with each mode's title for
     * this query type, for example "X history" and "X browser". A blank or unmatched title leaves
     * selectedTab unchanged.
     */
    final void onTabSelected(final SelectionEvent event) {
        if (event != null && event.item instanceof CTabItem) {
            final CTabItem item = (CTabItem) event.item;
            final String text = item.getText();
            if (StringUtils.isBlank(text)) {
                return;
            }

            // remember which tab is now selected
            for (final ToolbarMode mode : ToolbarMode.values()) {
                // if title's equals
                if (mode.getTabTitle(queryType).equals(text)) {
                    selectedTab = mode;
                    break;
                }
            }

            // Lays out the whole shell again, with all children, so the newly shown tab is sized
            // correctly.
            item.getControl().getShell().layout(true, true);
            // Both panels get openFind whichever tab was picked; the history panel only if it
            // exists.
            if (historyTab != null) {
                historyTab.openFind();
            }
            bookmarkTab.openFind();
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite container) {
        // force a 'spacer' before the buttons to push them to the right edge
        container.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // An empty label that grabs the spare horizontal space, pushing the buttons to the right.
        new Label(container, SWT.NONE).setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        final GridLayout layout = (GridLayout) container.getLayout();
        // JFace's createButton adds a column for each button it creates, so the spacer label needs
        // one extra column of its own.
        layout.numColumns++;
        layout.makeColumnsEqualWidth = false;

        // Load is the default button; on Windows it comes first, and on other platforms Close
        // comes first.
        if (Platform2.isWindows()) {
            createButton(container, IDialogConstants.OK_ID, "&Load", true);
            createButton(container, IDialogConstants.CANCEL_ID, "&Close", false);
        } else {
            createButton(container, IDialogConstants.CANCEL_ID, "&Close", false);
            createButton(container, IDialogConstants.OK_ID, "&Load", true);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
            case IDialogConstants.CANCEL_ID:
                onCloseClicked();
                break;
            case IDialogConstants.OK_ID:
                loadSelectedEntry();
                break;
            default:
                // Any other button id is only logged; the dialog stays open.
                Logger.warn(String.format("unrecognized button id: %d", buttonId));
        }
    }

    /**
     * If neither branch matches, Load does nothing.
     */
    private void loadSelectedEntry() {
        // History is only loaded when that tab exists.
        if (historyTab != null && ToolbarMode.HISTORY.equals(selectedTab)) {
            historyTab.onOpen();
        } else if (ToolbarMode.BOOKMARK.equals(selectedTab)) {
            bookmarkTab.onOpen();
        }
    }

    private void onCloseClicked() {
        closeDialog();
    }

    public void closeDialog() {
        // Schedules close on the default display rather than closing the dialog inside the current
        // event handler.
        SwtUtils.asyncExecIfAlive(Display.getDefault(), this::close);
    }
}
