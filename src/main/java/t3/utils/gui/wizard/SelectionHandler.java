/*
 * Wizard page that moves items between two observable table collections: the excluded table on the
 * left, the included table on the right, and four buttons between them. The ">" and "<" buttons
 * move selected items through moveToIncluded and moveToExcluded, each of which adds to one
 * collection before removing from the other. A shared update runnable, registered on both
 * collections, re-enables the buttons and recomputes page completion after every change, so by
 * default the page is complete only while something is included.
 */
package t3.utils.gui.wizard;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ObservableTableCollection;

public class SelectionHandler extends WizardPage
{
    protected final ObservableTableCollection excludedCollection;
    protected final ObservableTableCollection includedCollection;
    /**
     * One provider instance serves both tables, so both show the same text and the image from
     * getItemImage.
     */
    protected final ColumnLabelProvider labelProvider = new CursorContext(this);

    /**
     * To select some items, and then move to another viewer
     * 
     * @param title the title of the step
     * @param excluded store items
     * @param included selected items
     */
    public SelectionHandler(String title, ObservableTableCollection excluded,
            ObservableTableCollection included)
    {
        // The page name is empty and no image descriptor is passed; only the title is set.
        super("", title, null);
        this.excludedCollection = excluded;
        this.includedCollection = included;
    }

    /** Can override */
    protected String getExcludedLabel()
    {
        return "Excluded";
    }

    /** Can override */
    protected String getIncludedLabel()
    {
        return "Included";
    }

    /**
     * Descendant can override to customize item image
     */
    protected Image getItemImage()
    {
        return null;
    }

    @Override
    public void createControl(Composite parent)
    {
        final Composite ct = new Composite(parent, SWT.NONE);
        // Three columns: excluded table, button panel, included table; the first-row labels follow
        // the same order.
        ct.setLayout(createLayoutBuilder().columns(3).build());

        final Label lblExcluded = new Label(ct, SWT.NONE);
        lblExcluded.setText(getExcludedLabel());
        lblExcluded.setLayoutData(LayoutDataBuilder.createDefault()
                .alignment(SWT.CENTER, SWT.CENTER).build());
        new Label(ct, SWT.NONE); // empty cell above the button column
        final Label lblIncluded = new Label(ct, SWT.NONE);
        lblIncluded.setText(getIncludedLabel());
        lblIncluded.setLayoutData(LayoutDataBuilder.createDefault()
                .alignment(SWT.CENTER, SWT.CENTER).build());

        // Excluded controls, button panel and included controls are created in this order so they
        // fill the grid's second row from left to right.
        excludedCollection.createControl(ct);
        excludedCollection.getViewer().setLabelProvider(labelProvider);
        excludedCollection.getControlParent().setLayoutData(
                LayoutDataBuilder.createDefault().grab(true, true).build());
        final Composite buttonPanel = new Composite(ct, SWT.NONE);
        buttonPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        // The panel grabs only vertical space, so the two tables share all the extra width.
        buttonPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(false, true)
                .alignment(SWT.CENTER, SWT.CENTER).build());
        includedCollection.createControl(ct);
        includedCollection.getControlParent().setLayoutData(
                LayoutDataBuilder.createDefault().grab(true, true).build());
        includedCollection.getViewer().setLabelProvider(labelProvider);
        final Button btnAll = new Button(buttonPanel, SWT.PUSH);
        btnAll.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER)
                .build());
        btnAll.setText(" >> ");
        btnAll.addSelectionListener(new IncludeAllListener(this));

        final Button btnAdd = new Button(buttonPanel, SWT.PUSH);
        btnAdd.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER)
                .build());
        btnAdd.setText(" > ");
        btnAdd.addSelectionListener(new IncludeSelectedListener(this));

        final Button btnRem = new Button(buttonPanel, SWT.PUSH);
        btnRem.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER)
                .build());
        btnRem.setText(" < ");
        btnRem.addSelectionListener(new ExcludeSelectedListener(this));

        final Button btnRemAll = new Button(buttonPanel, SWT.PUSH);
        btnRemAll.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER)
                .build());
        btnRemAll.setText(" << ");
        btnRemAll.addSelectionListener(new ExcludeAllListener(this));

        // Button states follow the contents: the include buttons need something excluded, the
        // remove buttons need something included, and completion goes through canProceed so
        // overrides apply.
        final Runnable syncState = () ->
        {
            btnAll.setEnabled(!excludedCollection.isEmpty());
            btnAdd.setEnabled(!excludedCollection.isEmpty());
            btnRemAll.setEnabled(!includedCollection.isEmpty());
            btnRem.setEnabled(!includedCollection.isEmpty());
            setPageComplete(canProceed());
        };
        // Registered on both collections because every move changes both of them.
        excludedCollection.addUpdateListener(syncState);
        includedCollection.addUpdateListener(syncState);
        // Run once now so buttons and completion are right before any update arrives.
        syncState.run();
        setControl(ct);
    }

    /**
     * Transfer data from excluded collection to included one
     * 
     * @param all true, move all, false, only move selected ones
     */
    protected void moveToIncluded(boolean all)
    {
        // For all, the excluded items are copied into a new list, so items stays a fixed snapshot
        // while both collections change below.
        Collection<Object> items = null;
        if (all)
            items = new ArrayList<>(excludedCollection);
        else
            items = excludedCollection.getSelectedItems();
        // Adding before removing keeps every moved item in at least one collection at each step;
        // e.g. 5 excluded with 2 selected ends as 3 excluded and those 2 added to included.
        includedCollection.addAll(items);
        excludedCollection.removeAll(items);
    }

    protected void moveToExcluded(boolean all)
    {
        // Mirror of moveToIncluded, from the included collection back to the excluded one.
        Collection<Object> items = null;
        if (all)
            items = new ArrayList<>(includedCollection);
        else
            items = includedCollection.getSelectedItems();
        excludedCollection.addAll(items);
        includedCollection.removeAll(items);
    }

    protected boolean canProceed()
    {
        // Descendants can override this; both the update runnable and setVisible use it to decide
        // whether the page is complete.
        return !includedCollection.isEmpty();
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Recomputes completion before the superclass shows or hides the page, so the wizard
        // buttons match the current collections on each visibility change.
        setPageComplete(canProceed());
        super.setVisible(visible);
    }

    protected GridLayoutBuilder createLayoutBuilder()
    {
        // Outer grid for the page: 10-pixel margins and 5-pixel spacing; createControl sets the
        // column count.
        return GridLayoutBuilder.withPlatformSpacing().marginSize(10, 10).spacing(5, 5);
    }

}
