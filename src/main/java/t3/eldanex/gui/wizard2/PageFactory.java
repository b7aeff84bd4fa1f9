package t3.eldanex.gui.wizard2;

import org.eclipse.swt.widgets.Composite;

/**
 * The factory for the {@link org.eclipse.jface.wizard.IWizardPage} content that participates in the
 * wizard process.
 */
@FunctionalInterface
public interface PageFactory {

    /**
     * Creates the {@link PageControl} within the supplied {@code parent}.
     * 
     * @param pageData
     *          the supplied {@code pageData} to the {@link StateWizard}.
     * @param parent
     *          the parent {@link Composite}.
     * @param actions
     *          the {@link WizardActions} instance.
     * @return the created {@link PageControl}.
     */
    public PageControl createPage(Object pageData, Composite parent, WizardActions actions);

}
