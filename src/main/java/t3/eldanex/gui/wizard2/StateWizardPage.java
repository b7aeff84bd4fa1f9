/*
 * Represents one JFace wizard page per PageFactory; the factory builds the real controls inside a
 * single-column composite that fills the page. Visibility changes go to the owning StateWizard,
 * which also answers the Back and Next targets. Navigation therefore follows the state machine,
 * not the order in which pages were added.
 */
package t3.eldanex.gui.wizard2;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.LayoutDataBuilder;

class StateWizardPage extends BaseWizardPage {
    final PageFactory factory;
    /**
     * The page's own model copy; null until the page is first entered.
     */
    public Serializable model = null;
    /**
     * The state this page was entered with; it is the starting point for resolving the next state.
     */
    public WizardState state = null;
    public PageControl pageControl = null;

    final StateWizard owner;

    StateWizardPage(StateWizard owner, PageFactory factory) {
        super("");

        Preconditions.checkNotNull(factory);

        this.factory = factory;
        this.owner = owner;
    }

    @Override
    public void addContent(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).build());
        page.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        
        // The control is created once here; until then setVisible forwards nothing to the owner.
        pageControl = factory.createPage(owner.pageData, page, owner.actions);
        setTitle(pageControl.getTitle());
        
        page.layout(true, true);
        setControl(page);
    }

    @Override
    public void setVisible(boolean visible) {
        if (pageControl != null) {
            if (visible) {
                // processed later on the UI thread's event loop
                Display.getDefault().asyncExec(() -> {
                    owner.onPageShown(this);
                });
            } else {
                owner.onPageHidden(this);
            }
        }

        super.setVisible(visible);
    }

    @Override
    public String getTitle() {
        return pageControl != null ? pageControl.getTitle() : super.getTitle();
    }

    @Override
    public boolean isPageComplete() {
        // Always complete; whether Next and Finish are possible is decided by getNextPage and
        // canFinish.
        return true;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return owner.previousPage(this);
    }

    @Override
    public IWizardPage getNextPage() {
        return owner.nextPage(this);
    }

    @Override
    public String toString() {
        return "" + factory;
    }
}
