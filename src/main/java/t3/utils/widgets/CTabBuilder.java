/*
 * Collects the settings for one tab of an IconTabFolder through chained setters and turns them
 * into a CTabItem in create(). create() adds the content composite to the folder's content list
 * and picks one of four CTabItem subclasses from the loading and legacy flags. It hangs dispose
 * listeners on the item that release the spinner, the control and the list entry, then applies the
 * text, tooltip, close button, data and control. decorate and stripExtraSpace are called back by
 * those item classes to pad and unpad the tab text.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.intellishell.CloseableControl;
import app.utils.gui.AnimatedImageCanvas;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;

public class CTabBuilder {
    private final String tabName;
    private final Composite content;
    private Object data;

    private String toolTip;
    private int index;
    private boolean legacy, closable, loading, busy;
    final IconTabFolder folder;

    CTabBuilder(IconTabFolder tabFolder, String tabName, Composite content) {
        legacy = false;
        closable = false;
        loading = false;
        busy = false;

        this.folder = tabFolder;
        this.tabName = tabName;
        this.content = content;
        // Defaults to the current item count, so without atIndex the tab is appended after the
        // existing ones.
        index = tabFolder.getItemCount();
    }

    public CTabBuilder withToolTip(String toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public CTabBuilder withClosable() {
        closable = true;
        return this;
    }

    public CTabBuilder withData(Object data) {
        this.data = data;
        return this;
    }

    public CTabBuilder atIndex(int index) {
        this.index = index;
        return this;
    }

    public CTabBuilder withLegacy(boolean legacy) {
        this.legacy = legacy;
        return this;
    }

    /**
     * Keeps the defaults set by the constructor: not closable, not loading, not legacy.
     */
    public CTabBuilder withDefaults() {
        return this;
    }

    /**
     * Shows a loading spinner as the tab's icon when given true.
     */
    public CTabBuilder showIcon(boolean show) {
        // Only true has an effect; false leaves any loading state set earlier in place.
        if (show) {
            withLoading(true);
        }
        return this;
    }

    public CTabBuilder closeable(boolean closable) {
        this.closable = closable;
        return this;
    }

    public CTabBuilder withLoading(boolean value) {
        this.loading = true;
        this.busy = true;
        return this;
    }

    /**
     * Builds the tab text in two steps. Seven leading spaces are added when forceSpaceleading is
     * set and the icon manager's content for the item is not reported disposed or null, leaving
     * room for that icon. Four trailing spaces are added when the item's control is a
     * CloseableControl.
     */
    final String decorate(CTabItem item, String text, boolean forceSpaceleading) {
        final StringBuilder b = new StringBuilder();
        if (forceSpaceleading && (!SwtUtils.isWidgetDisposedOrNull(folder.iconManager.contentFor(item)))) {
            b.append("       ");
        }
        b.append(text);
        if (item.getControl() instanceof CloseableControl) {
            // The "extraSpace" data entry records the padding, so it is appended at most once per
            // item and stripExtraSpace knows how many characters to cut.
            if (!(item.getData("extraSpace") instanceof String )) {
                b.append("    ");
                item.setData("extraSpace", "    ");
            }
        }
        return b.toString();
    }

    final String stripExtraSpace(CTabItem item) {
        String text = item.getText();
        final Object objStr = item.getData("extraSpace");
        if (objStr instanceof String) {
            final String str = (String) objStr;
            // Cuts as many characters as the stored marker holds, e.g. "Logs    " with a
            // four-space marker gives "Logs".
            text = text.substring(0, text.length() - str.length());
        }
        return text;
    }

    public CTabItem create() {
        // Added before the item exists; the dispose listener below removes it again, so the list
        // follows the live tabs.
        folder.getContents().add(content);

        CTabItem item;

        if (loading) {
            if (legacy) {
                item = new TooltipCellTabItem(this, folder, 0, index);
            } else {
                item = new ApplyTabItem(this, folder, 0, index);
            }
            // The spinner is a child of the folder owned by this tab: the listener disposes it
            // with the item and lays out the parent again.
            final AnimatedImageCanvas spinner = SpinnerFactory.createLoadingButton(folder, 0, SpinnerSize.Spinner16x16);
            item.addDisposeListener(e -> {
                spinner.dispose();
                item.getParent().layout(true, true);
                if (item.getControl() != null) {
                    item.getControl().dispose();
                }
            });
            spinner.startAnimation();
            folder.iconManager.show(item, spinner);
        } else {
            if (legacy) {
                item = new DecoratedTabItem(this, folder, 0, index);
            } else {
                item = new TooltipTabItem(this, folder, 0, index);
            }
            item.addDisposeListener(e -> {
                if (item.getControl() != null) {
                    item.getControl().dispose();
                }
            });
        }

        item.addDisposeListener(e -> folder.getContents().remove(content));

        item.setText(tabName);
        if (toolTip != null) {
            item.setToolTipText(toolTip);
        }
        if (closable) {
            item.setShowClose(true);
        }
        if (data != null) {
            item.setData(data);
        }
        item.setControl(content);

        // The size is read after the add above, so 1 means this content is the only one in the
        // list; index 0 is then selected.
        if (folder.getContents().size() == 1) {
            // select the current tab, if this is the first tab
            folder.setSelection(0);
        }

        return item;
    }
}
