package t3.utils.history;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.NamedItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * A {@link ToolBar} with buttons for performing actions on {@link BookmarkPanel} (such as "Edit"/"Set default")
 * and {@link QueryHistoryPanel} (such as "Save as"/"Clear history") tabs
 */
public class ActionToolbar {
    private final ToolbarMode mode;
    private final TabType parentTab;
    private final ToolItem primaryItem;
    private final ToolItem secondaryItem;
    private final ToolItem clearItem;
    private ToolItem managerItem;
    private final NamedItem queryType;

    /**
     * @param parent       Composite in which the Bookmarks or History panel is contained.
     * @param mode         specifies the method for {@link ActionToolbar} operation
     * @param primaryAction Consumer that performs the main button action
     * @param secondaryAction Consumer that performs the second button action
     * @param clear         Consumer that performs the third button action
     * @param bookmarkList  Consumer that performs the 'Query Manager' action
     */
    public ActionToolbar(Composite parent, ToolbarMode mode, TabType parentTab,
                         Consumer primaryAction, Consumer secondaryAction,
                         Consumer clear, Consumer bookmarkList)
    {
        this.mode = mode;
        this.parentTab = parentTab;
        queryType = TabType.getQueryType(parentTab);

        ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
        toolbar.setLayoutData(LayoutDataBuilder.create()
            .alignment(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .build()
        );

        primaryItem = new ToolItem(toolbar, SWT.PUSH);
        secondaryItem = new ToolItem(toolbar, SWT.PUSH);
        clearItem = new ToolItem(toolbar, SWT.PUSH);
        // managerItem is created only in BOOKMARK mode, so it stays null otherwise and must not be
        // touched outside that mode.
        if (mode.equals(ToolbarMode.BOOKMARK))
            managerItem = new ToolItem(toolbar, SWT.PUSH);

        addListeners(primaryAction, secondaryAction, clear, bookmarkList);
    }

    private void addListeners(final Consumer primaryAction, Consumer secondaryAction, Consumer clear, Consumer bookmarkList) {
        // Names and images are set before listeners are attached, and managerItem gets its
        // listener inside setSecondAndThirdItemNames.
        setFirstAndSecondItemNames();
        primaryItem.addSelectionListener(new ConsumerSelectionListener(this, primaryAction));
        setSecondAndThirdItemNames(bookmarkList);
        secondaryItem.addSelectionListener(new HistoryActionListener(this, secondaryAction));
        // Outside the collection tab the bookmark toolbar drops the "Set default" button; the
        // setters below skip it once disposed.
        if (ToolbarMode.BOOKMARK.equals(mode) && !TabType.COLLECTION_TAB.equals(parentTab))
            secondaryItem.dispose();
        clearItem.addSelectionListener(new ConsumerSelectionListener(this, clear));
    }

    /**
     * Sets the image and text of the primary item and the text of the clear item
     * according to the mode of the toolbar
     */
    private void setFirstAndSecondItemNames() {
        if (ToolbarMode.HISTORY.equals(mode)) {
            primaryItem.setImage(IconRegistry2.getIcon(GuiIcon.Bookmark));
            primaryItem.setText(String.format("Save as %s", queryType));
            clearItem.setText("Clear history");
        } else {
            primaryItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
            primaryItem.setText(String.format("Edit %s", queryType));
            clearItem.setText("Remove selected");
        }
    }


    /**
     * Sets second button name and the remaining images
     *
     * The bookmark mode consists of a listener containing an open query manager item
     * This method sets the text, images and the listener of the open query manager item
     * within the specific modes of the toolbar.
     *
     * @param openBookmarkManager Consumer called when the 'Open Query Manager' item is selected
     */
    private void setSecondAndThirdItemNames(Consumer openBookmarkManager) {
        if (ToolbarMode.BOOKMARK.equals(mode)) {
            secondaryItem.setImage(IconRegistry2.getIcon(GuiIcon.SetDefault));
            secondaryItem.setText(String.format("Set default %s", queryType));
            clearItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
            managerItem.setText("Open Query Manager");
            managerItem.setImage(IconRegistry2.getIcon(GuiIcon.OpenQueryManager));
            managerItem.addSelectionListener(new BookmarkActionListener(this, openBookmarkManager));
        } else { // HISTORY TOOLBAR
            secondaryItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
            secondaryItem.setText("Remove selected");
            clearItem.setImage(IconRegistry2.getIcon(GuiIcon.Broom));
        }
    }

    /**
     * Disposed or null items are skipped, which covers the removed secondary button.
     */
    public void setPrimaryEnabled(boolean state) {
        if (!SwtUtils.isWidgetDisposedOrNull(primaryItem))
            primaryItem.setEnabled(state);
    }

    public void setSecondaryEnabled(boolean state) {
        if (!SwtUtils.isWidgetDisposedOrNull(secondaryItem))
            secondaryItem.setEnabled(state);
    }

    public void setClearEnabled(boolean state) {
        if (!SwtUtils.isWidgetDisposedOrNull(clearItem))
            clearItem.setEnabled(state);
    }
}
