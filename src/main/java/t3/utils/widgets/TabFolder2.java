/*
 * A CTabFolder that sets its renderer from a flat flag and adds tabs, each shown by one composite.
 * Every addTab overload ends in the six-argument form, which records the composite, creates the
 * item at an index, sets its text, tooltip, close button, data and control, and selects the first
 * tab added. A dispose listener on each item removes its composite from the record, so the list
 * holds the composites of live tabs. selectControl and closeTab find a tab by the control it
 * shows.
 */
package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TabFolder2 extends CTabFolder {
    /**
     * Composites of tabs added through addTab and not yet disposed; getTabComposites hands out
     * this list itself.
     */
    private final List tabComposites = new ArrayList();

    /**
     * Private, so outside callers must go through the flat-flag constructor and always get a
     * renderer set.
     */
    private TabFolder2(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Replaces the default CTabFolder renderer with the one createRenderer returns for the flat
     * flag.
     */
    public TabFolder2(Composite parent, final boolean flat) {
        this(parent, SWT.NONE);

        setRenderer(createRenderer(flat));
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initialisers have set its fields.
     */
    protected CTabFolderRenderer createRenderer(final boolean flat) {
        return new TrimmedLayoutBase(this, flat);
    }

    public CTabItem addTab(final String name, final String toolTip, final Composite control, final boolean closeable, final Object data, int index) {
        // Recorded before the item exists, so the size check below already counts this composite.
        tabComposites.add(control);

        // The index must lie from 0 to the current item count; the overloads that take no index
        // append at getItemCount().
        final CTabItem item = SwtUtils.createTabItem(this, SWT.NONE, index);

        // Keeps tabComposites in step with the tabs: closing or disposing the item removes its
        // composite.
        item.addDisposeListener(e -> {
            tabComposites.remove(control);
        });

        item.setText(name);

        if (toolTip != null)
            item.setToolTipText(toolTip);

        if (closeable)
            item.setShowClose(true);

        if (data != null)
            item.setData(data);

        // With the control set, the folder shows and hides the composite as the tab selection
        // changes.
        item.setControl(control);

        // Only the first recorded tab is selected automatically: e.g. with two tabs present, a
        // third leaves the selection alone; tabs made without addTab are not counted.
        if (tabComposites.size() == 1)
            setSelection(0);

        return item;
    }

    /**
     * The shorter overloads pass no tooltip, no close button and no data unless given, and append
     * at getItemCount() unless an index is passed.
     */
    public CTabItem addTab(final String name, final Composite control) {
        return addTab(name, null, control, false, null, getItemCount());
    }

    public CTabItem addTab(final String name, final Composite control, final boolean closeable) {
        return addTab(name, null, control, closeable, null, getItemCount());
    }

    public CTabItem addTab(final String name, final String toolTip, final Composite control) {
        return addTab(name, toolTip, control, false, null, getItemCount());
    }

    public CTabItem addTab(final String name, final Composite control, final Object data) {
        return addTab(name, null, control, false, data, getItemCount());
    }

    public CTabItem addTab(final String name, final Composite composite, int index) {
        return addTab(name, null, composite, false, null, index);
    }

    public CTabItem addTab(final String name, final Composite composite, final boolean closeable, int index) {
        return addTab(name, null, composite, closeable, null, index);
    }

    public CTabItem addTab(final String name, final String toolTip, final Composite control, final int index) {
        return addTab(name, toolTip, control, false, null, index);
    }

    public CTabItem addTab(final String name, final Composite composite, final Object data, int index) {
        return addTab(name, null, composite, false, data, index);
    }

    public void selectControl(final Control c) {
        // i stays -1 for a control shown by no tab.
        int i = -1;
        final CTabItem[] items = getItems();
        // Controls are compared by identity, and the first tab showing c is chosen.
        for (int j = 0; j < items.length; j++) {
            if (items[j].getControl() == c) {
                i = j;
                break;
            }
        }

        setSelection(i);
    }

    /**
     * The same list addTab and the dispose listeners change, not a copy.
     */
    protected List getTabComposites() {
        return tabComposites;
    }

    // The names other screens know the folder's operations by.

    /** Same as {@link #addTab(String, Composite, Object)}, with the key as the tab's data. */
    public CTabItem addKeyedTab(final String name, final Composite control, final String key) {
        // A null key leaves the item's data unset; otherwise it can be read back with getData on
        // the returned item.
        return addTab(name, control, (Object) key);
    }

    /**
     * Closes the tab showing the given composite; a composite without a tab is ignored.
     */
    public void closeTab(final Composite c) {
        // Disposing the item also runs its dispose listener, which drops c from tabComposites;
        // only the first matching tab is closed.
        for (CTabItem item : getItems()) {
            if (item.getControl() == c) {
                item.dispose();
                return;
            }
        }
    }

}
