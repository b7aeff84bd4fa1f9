/*
 * Base JFace wizard that opens its dialog through DialogHelper, disposes all pages when the wizard
 * finishes or is cancelled, and supplies overridable button labels, a default page image and a
 * preference sub-store. Pages are meant to go through addBasePage; addPage still adds any page but
 * logs a warning for one that is not a BaseWizardPage.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;

public abstract class WizardBase extends Wizard
{
    /**
     * One store shared by every wizard class, under the "T3Wizard" key of the default preference
     * manager.
     */
    static final KeyValueStore propertyStore =
            PreferenceManager.getDefault().subStore("T3Wizard");
    /**
     * Created once when the class loads, from a class-path resource found through DialogHelper's
     * loader, and shared by all wizards.
     */
    private final static Image blankPageImage = ImageDescriptor
            .createFromURL(DialogHelper.class.getClassLoader().getResource("t3/utils/blank-16x16.png")).createImage();

    /**
     * Tips: use addBasePage() instead
     * provide a WizardPage instance.
     */
    @Override
    @Deprecated
    public final void addPage(IWizardPage page)
    {
        // A wrong page type is only logged as a warning with the exception attached; the page is
        // still added.
        if (!(page instanceof BaseWizardPage))
            Logger.warn(new IllegalArgumentException("page should of type " + BaseWizardPage.class.getSimpleName()));
        super.addPage(page);
    }

    @Override
    public boolean performCancel()
    {
        // Every page is disposed under a busy cursor; returning true lets the dialog close.
        BusyIndicator.showWhile(getShell().getDisplay(), () ->
        {
            for (IWizardPage pg : getPages())
            {
                pg.dispose();
            }
        });
        return true;
    }

    @Override
    public boolean performFinish()
    {
        // Finish disposes pages exactly like cancel, so descendants should read page values before
        // this runs, while the page controls still exist.
        BusyIndicator.showWhile(getShell().getDisplay(), () ->
        {
            for (IWizardPage pg : getPages())
            {
                pg.dispose();
            }
        });
        return true;
    }

    /** descendant can customize the image */
    public Image getDefaultPageImage()
    {
        return blankPageImage;
    }

    /**
     * Add a basePage into the wizard
     * This function can be overrided to configure the page
     */
    public void addBasePage(BaseWizardPage pg)
    {
        super.addPage(pg);
    }

    public DialogHelper createDialogHelper(Shell parent)
    {
        return new DialogHelper(parent, this);
    }

    public int openDialog(Shell parent)
    {
        return createDialogHelper(parent).open();
    }

    /**
     * Descendant can customize the features.
     */
    public String getFinishLabel()
    {
        return IDialogConstants.FINISH_LABEL;
    }

    /** Descendant can customize */
    public String getCancelLabel()
    {
        return IDialogConstants.CANCEL_LABEL;
    }

    /** descendant can customize */
    public String getHelpLabel()
    {
        return IDialogConstants.HELP_LABEL;
    }

    /** Used to store field content to persist */
    protected KeyValueStore getPropertyStore()
    {
        // Every wizard gets the same "wizards" sub-store of the shared T3Wizard store, so keys
        // must be distinct across wizards.
        return propertyStore.subStore("wizards");
    }

    /**
     * Descendant can override to customize the content area.
     */
    public void createCustomArea(Composite parent)
    {
    }
}
