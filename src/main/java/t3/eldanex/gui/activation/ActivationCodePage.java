/*
 * Collects the activation code the user copies from the browser and submits it to the wizard's
 * login state. The text field and the paste button both fill in the code. Every edit hides the
 * error label and makes the container ask canFlipToNextPage again, which needs non-empty text and
 * no submission in flight. tryFinish raises the submitting flag and sends the trimmed code. On
 * completion it clears the flag on the display thread. A failure shows the error label, while
 * success marks the login page as logged in and activated, reloads the license and main window,
 * and moves to the finish page if this page is still shown.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ActivationCodePage extends LicenseWizardPage
{
    private Composite root;
    /**
     * Package-private so PasteButtonListener can write clipboard text straight into the field.
     */
    Text codeText;
    private CLabel errorLabel;
    /**
     * True from the moment tryFinish sends a code until the request completes; while set,
     * canFlipToNextPage returns false.
     */
    private boolean submitting = false;

    public ActivationCodePage(String title)
    {
        super(title);
    }

    @Override
    void buildPage(Composite parent)
    {
        root = new PlainComposite(parent, SWT.NONE);
        root.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(30, 30, 30, 0).spacing(0, 15).build());
        root.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        final Label title = (Label)SwtUtils.createLinkOrLabel(root, false);
        title.setText("I am asked to type an activation code");
        title.setFont(getTitleFont());

        final Label summary = (Label)SwtUtils.createLinkOrLabel(root, false);
        summary.setText("To complete your activation, please type the activation code displayed in your browser window in the box below, then click Next to continue.");

        final Composite inputLine = new Composite(root, SWT.NONE);
        inputLine.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        inputLine.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        codeText = (Text)WidgetFactory2.textFactory.createWidget(inputLine);
        codeText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        // Any edit hides an error left from an earlier attempt and lets the container re-query
        // canFlipToNextPage, so Next turns on as soon as text exists.
        codeText.addModifyListener(e ->
        {
            errorLabel.setVisible(false);
            getActivationWizard().getContainer().updateButtons();
        });

        final ToolBar toolBar = (ToolBar)WidgetFactory2.toolBarFactory.createWidget(inputLine);
        ToolItem pasteItem = new ToolItem(toolBar, SWT.PUSH);
        pasteItem.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
        pasteItem.setToolTipText("Paste");
        pasteItem.addSelectionListener(new PasteButtonListener(this));

        errorLabel = new CLabel(root, SWT.NONE);
        errorLabel.setImage(IconRegistry2.getIcon(GuiIcon.Warning));
        errorLabel.setText("Sorry, something went wrong.\n" +
                           "Please try to sign in again or contact support.");
        errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
        // Hidden until a submission fails; with no exclude flag the grid layout still reserves its
        // space.
        errorLabel.setVisible(false);
    }

    @Override
    public void refresh()
    {
        root.layout(true, true);
        super.refresh();
    }

    @Override
    public boolean canFlipToNextPage()
    {
        // Whitespace counts as text here: a code of "  " enables Next, though tryFinish then
        // submits the trimmed empty string.
        return !codeText.getText().isEmpty() && !submitting;
    }

    @Nonnull
    @Override
    public WizardStep getPageType()
    {
        return WizardStep.LoginPage;
    }

    @Override
    public boolean tryFinish()
    {
        // Raising the flag and refreshing the buttons before the request starts disables Next at
        // once.
        submitting = true;
        errorLabel.setVisible(false);
        getActivationWizard().getContainer().updateButtons();
        getActivationWizard().getLoginState().submitCode(codeText.getText().trim()).whenComplete((v, throwable) ->
        {
            // The completion can arrive off the UI thread, so the flag and every widget change go
            // through the display.
            SwtUtils.asyncExecOnDisplay(() ->
            {
                submitting = false;
                getActivationWizard().getContainer().updateButtons();
            });

            if(throwable != null)
            {
                SwtUtils.syncExecOnDisplay(() -> errorLabel.setVisible(true));
                Logger.warn(throwable);
            }
            else
            {
                SwtUtils.syncExecOnDisplay(() ->
                {
                    // Records on the login page that sign-in and activation are both complete.
                    getActivationWizard().loginPage.loggedIn = true;
                    getActivationWizard().loginPage.activationDone = true;
                    AppInfo.reloadLicense();
                    AppWindow.getInstance().reloadAppWindow();

                    // The user may have left this page while the request ran; advancing happens
                    // only if it is still shown.
                    if(isCurrentPage())
                    {
                        IWizardPage nextPage = getNextPage();
                        if(nextPage != null)
                        {
                            getContainer().showPage(nextPage);
                        }
                    }
                });
            }
        });

        // Always false: the page only changes from the success callback above, never directly from
        // this call.
        return false;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return getActivationWizard().loginPage;
    }

    @Override
    public IWizardPage getNextPage()
    {
        return getActivationWizard().finishPage;
    }
}
