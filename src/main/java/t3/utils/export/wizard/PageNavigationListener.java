package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.BaseWizardPage;

/**
 * Shows the wizard's load page once the current page may be left.
 */
class PageNavigationListener extends SelectionAdapter {

    /**
     * Shows the wizard's load page when the selection event fires and the current page allows
     * leaving it.
     */
    final ExportWizardDialog wizard;

    PageNavigationListener(ExportWizardDialog wizard) {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        IWizardPage currentPage = wizard.getCurrentPage();
        if (currentPage instanceof BaseWizardPage) {
            try {
                // tryFinish may throw. The error is logged and shown in a dialog, and the
                // wizard stays on the same page.
                boolean previousEnabled = ((BaseWizardPage) currentPage).tryFinish();
                if (!previousEnabled) {
                    // the current page may not be left yet
                    return;
                }
                if (wizard.loadPage != null) {
                    wizard.showPage(wizard.loadPage);
                }
            } catch (Exception ex) {
                Logger.error(ex);
                MessageDialogs.showError(wizard.getShell(), "Error", ex);
            }
        } else {
            // Pages that are not BaseWizardPage have no leave check and go straight to the load
            // page if one is set.
            if (wizard.loadPage == null) {
                return;
            }
            wizard.showPage(wizard.loadPage);
        }
    }
}
