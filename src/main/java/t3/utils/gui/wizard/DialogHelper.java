package t3.utils.gui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The wizard dialog of the application. On top of the JFace wizard dialog it validates a
 * {@link BaseWizardPage} before leaving it, asks the page before cancelling, lets subclasses add
 * pages and buttons of their own, and keeps track of the chain of nested wizards it went through.
 */
public class DialogHelper extends BaseWizardDialog
{
    /**
     * When set, a blocked operation does not open JFace's blocked-jobs dialog.
     */
    boolean suppressDialogs = false;

    /**
     * Where the dialog opens next to its parent: LEFT or RIGHT edge, or NONE for centred.
     */
    private final SettingsStore placement;

    private final boolean openMaximized;

    private final boolean openMinimized;

    /**
     * The wizard of the page shown, which is a nested wizard once the dialog moved into one.
     */
    protected IWizard activeWizard;

    /**
     * The dialog's own wizard followed by the nested wizards entered to reach the current page.
     */
    protected List<IWizard> wizardChain = new ArrayList<>();

    protected Button backButton;

    protected Button nextButton;

    protected Button finishButton;

    private final PageManager pageManager = new PageManager();

    /**
     * ListenerList ignores a listener that is already present, so one registered twice is notified
     * once.
     */
    private final ListenerList<IPageChangingListener> pageChangingListeners = new ListenerList<>();

    private final ListenerList<IPageChangedListener> pageChangedListeners = new ListenerList<>();

    public DialogHelper(Shell parentShell, IWizard newWizard)
    {
        // Defaults: centred, resizable, and opens neither maximized nor minimized.
        this(parentShell, newWizard, SettingsStore.NONE, true, false, false);
    }

    /**
     * @param resizable Whether the user may resize the dialog.
     */
    public DialogHelper(Shell parentShell, IWizard newWizard, boolean resizable)
    {
        this(parentShell, newWizard, SettingsStore.NONE, resizable, false, false);
    }

    /**
     * @param placement Edge of the parent the dialog opens at, or NONE for centred.
     * @param resizable Whether the user may resize the dialog.
     */
    public DialogHelper(Shell parentShell, IWizard newWizard, SettingsStore placement, boolean resizable)
    {
        this(parentShell, newWizard, placement, resizable, false, false);
    }

    /**
     * @param placement Edge of the parent the dialog opens at, or NONE for centred.
     * @param resizable Whether the user may resize the dialog.
     * @param openMaximized Whether the dialog opens maximized.
     * @param openMinimized Whether the dialog opens minimized.
     */
    public DialogHelper(Shell parentShell, IWizard newWizard, SettingsStore placement, boolean resizable,
            boolean openMaximized, boolean openMinimized)
    {
        super(parentShell, newWizard);
        // A null placement counts as centred, so getInitialLocation compares without a null check.
        this.placement = placement == null ? SettingsStore.NONE : placement;
        this.openMaximized = openMaximized;
        this.openMinimized = openMinimized;
        this.activeWizard = newWizard;
        // update only appends or cuts after a found index, so this first entry stays in the chain.
        this.wizardChain.add(newWizard);
        if (!resizable)
        {
            // Maximize is removed along with resize, so a fixed-size dialog cannot be maximized
            // either.
            setShellStyle(getShellStyle() & ~(SWT.RESIZE | SWT.MAX));
        }
    }

    /**
     * The pages this dialog shows besides its wizard's pages.
     */
    public PageManager getPageManager()
    {
        return pageManager;
    }

    /**
     * Called once before the page controls are created; subclasses register pages of their own
     * through {@link #getPageManager()}.
     */
    protected void addPages()
    {
    }

    /**
     * Called before the navigation buttons are created; subclasses add a button of their own on
     * the left of the button bar.
     */
    protected void createLoadButton(Composite compositeButtons)
    {
    }

    /**
     * @return Whether the Finish button is enabled.
     */
    protected boolean canFinish()
    {
        // The current wizard's answer. Override canFinishWizard to change what the Finish button
        // and advanceOrFinish use.
        return getWizard().canFinish();
    }

    /**
     * @return Whether the wizard may finish from the current page.
     */
    protected boolean canFinishWizard()
    {
        return canFinish();
    }

    /**
     * Goes to the next page when there is one, and finishes the wizard otherwise.
     */
    protected void advanceOrFinish()
    {
        IWizardPage page = getCurrentPage();
        // With no page or no next page, the wizard finishes, but only when canFinishWizard allows
        // it.
        if (page != null && page.getNextPage() != null)
        {
            // Goes through nextPressed, so the page checks of performPageAction apply.
            nextPressed();
        }
        else if (canFinishWizard())
        {
            finishPressed();
        }
    }

    /**
     * What Next does: a {@link BaseWizardPage} must allow advancing and validate before the next
     * page is shown.
     */
    protected void performPageAction()
    {
        IWizardPage page = getCurrentPage();
        if (page instanceof BaseWizardPage)
        {
            BaseWizardPage basePage = (BaseWizardPage) page;
            // tryFinish runs only when the page allows advancing.
            if (!basePage.canAdvance() || !basePage.tryFinish())
            {
                return;
            }
        }
        // Calls the JFace Next directly; nextPressed here would call back into this method in an
        // endless loop.
        super.nextPressed();
    }

    /** Same as pressing Next. */
    public void goToNextPage()
    {
        nextPressed();
    }

    /** Same as pressing Finish. */
    public void finishWizard()
    {
        finishPressed();
    }

    /**
     * Closes the dialog; the return code must be set before.
     */
    protected void closeDialog()
    {
        close();
    }

    @Override
    protected void nextPressed()
    {
        performPageAction();
    }

    @Override
    protected void finishPressed()
    {
        IWizardPage page = getCurrentPage();
        // A BaseWizardPage that fails tryFinish keeps the dialog open; other pages finish as in
        // JFace.
        if (page instanceof BaseWizardPage && !((BaseWizardPage) page).tryFinish())
        {
            return;
        }
        super.finishPressed();
    }

    @Override
    protected void cancelPressed()
    {
        IWizardPage page = getCurrentPage();
        if (page instanceof BaseWizardPage)
        {
            BaseWizardPage basePage = (BaseWizardPage) page;
            // confirmClose is asked only when the page allows cancelling, so the user is never
            // asked to confirm a cancel that would be refused.
            if (!basePage.canCancel() || !basePage.confirmClose())
            {
                return;
            }
        }
        super.cancelPressed();
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // Runs before JFace builds the dialog's contents, so subclass pages are registered first.
        addPages();
        return super.createContents(parent);
    }

    /**
     * Public, so wizard pages can reach the buttons of their container.
     */
    @Override
    public Button getButton(int id)
    {
        // Widens the protected Dialog.getButton; returns null for an id that has no button.
        return super.getButton(id);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Created first, so the extra button sits left of the JFace buttons.
        createLoadButton(parent);
        super.createButtonsForButtonBar(parent);
        // Cached for updateButtons; an id with no created button gives null, which the checks
        // there allow for.
        backButton = getButton(IDialogConstants.BACK_ID);
        nextButton = getButton(IDialogConstants.NEXT_ID);
        finishButton = getButton(IDialogConstants.FINISH_ID);
    }

    @Override
    protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout pmlayout)
    {
        return new BlockingProgressMonitorPart(this, composite, pmlayout, true);
    }

    @Override
    public void updateButtons()
    {
        super.updateButtons();
        if (finishButton != null && !finishButton.isDisposed())
        {
            // Overrides the enablement JFace has just set, so canFinishWizard has the last word on
            // Finish.
            finishButton.setEnabled(canFinishWizard());
        }
    }

    @Override
    protected void update()
    {
        // Keeps the chain in step: entering a nested wizard appends it, going back to an earlier
        // one drops the wizards after it.
        activeWizard = getWizard();
        // Example: with chain [A, B, C], going back to B gives index 1 and leaves [A, B]; entering
        // D gives [A, B, C, D].
        int index = wizardChain.indexOf(activeWizard);
        if (index < 0)
        {
            wizardChain.add(activeWizard);
        }
        else
        {
            wizardChain.subList(index + 1, wizardChain.size()).clear();
        }
        // The chain is brought up to date before JFace refreshes the buttons and title, so
        // overrides called from there see the current wizard.
        super.update();
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        if (openMaximized)
        {
            newShell.setMaximized(true);
        }
        if (openMinimized)
        {
            newShell.setMinimized(true);
        }
    }

    @Override
    protected Point getInitialLocation(Point initialSize)
    {
        Shell parent = getParentShell();
        if (parent == null || placement == SettingsStore.NONE)
        {
            return super.getInitialLocation(initialSize);
        }
        Rectangle bounds = parent.getBounds();
        // Centred vertically on the parent, but never above its top edge. E.g. parent y 100,
        // height 600, dialog 400: y is 100 + 100 = 200. A dialog 800 high gets y 100.
        int y = bounds.y + Math.max(0, (bounds.height - initialSize.y) / 2);
        if (placement == SettingsStore.LEFT)
        {
            return new Point(bounds.x, y);
        }
        // Any placement other than NONE or LEFT aligns the dialog's right side with the parent's.
        // E.g. parent x 0, width 1200, dialog 500: x is 700.
        return new Point(bounds.x + bounds.width - initialSize.x, y);
    }

    @Override
    public boolean close()
    {
        boolean closed = super.close();
        if (closed)
        {
            // Extra pages are disposed only when the close went through; a refused close leaves
            // them usable.
            pageManager.disposePages();
        }
        return closed;
    }

    @Override
    public void addPageChangingListener(IPageChangingListener listener)
    {
        // Kept in this class's own list, which the overriding firePageChanging below reads.
        pageChangingListeners.add(listener);
    }

    @Override
    public void removePageChangingListener(IPageChangingListener listener)
    {
        pageChangingListeners.remove(listener);
    }

    @Override
    protected void firePageChanging(PageChangingEvent event)
    {
        // A listener may veto the change through event.doit; one that throws is reported and the
        // others still run.
        for (IPageChangingListener listener : pageChangingListeners)
        {
            SafeRunnable.run(new NodeState(this, listener, event));
        }
    }

    @Override
    public void addPageChangedListener(IPageChangedListener listener)
    {
        pageChangedListeners.add(listener);
    }

    @Override
    public void removePageChangedListener(IPageChangedListener listener)
    {
        pageChangedListeners.remove(listener);
    }

    @Override
    protected void firePageChanged(PageChangedEvent event)
    {
        // Each listener runs in a SafeRunnable, so one that throws is reported and the rest are
        // still notified.
        for (IPageChangedListener listener : pageChangedListeners)
        {
            SafeRunnable.run(new PageChangedSafeRunnable(this, listener, event));
        }
    }

    /**
     * Pages a dialog shows besides its wizard's pages. They are attached to the dialog's wizard,
     * so showing one stays within that wizard, and they are disposed with the dialog.
     */
    public final class PageManager
    {
        private final List<IWizardPage> pages = new ArrayList<>();

        private PageManager()
        {
        }

        public void register(IWizardPage page)
        {
            // Attached to the wizard that is current at registration time.
            page.setWizard(getWizard());
            pages.add(page);
        }

        void disposePages()
        {
            for (IWizardPage page : pages)
            {
                page.dispose();
            }
            // Cleared so that a later close does not dispose the same pages again.
            pages.clear();
        }
    }
}
