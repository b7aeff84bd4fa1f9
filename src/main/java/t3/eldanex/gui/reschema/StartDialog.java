/*
 * Wizard start page with two radio buttons that choose between single-collection and merge mode.
 * Their listeners write the package-visible singleMode flag, and getSingleMode exposes it to the
 * rest of the wizard.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.wizard.BaseWizardPage;

public class StartDialog extends BaseWizardPage {
    /**
     * Starts as true, so a page where neither radio button has been touched reports single mode.
     */
    boolean singleMode = true;

    public StartDialog() {
        super("Start");
    }

    @Override
    protected void addContent(Composite parent) {
        Button singleButton = new Button(parent, SWT.RADIO);
        singleButton.setText("Single collection");
        singleButton.addSelectionListener(new SingleCollectionListener(this));

        Button mergeButton = new Button(parent, SWT.RADIO);
        mergeButton.setText("Merge two collections");
        mergeButton.addSelectionListener(new MergeCollectionsListener(this));
    }

    public boolean getSingleMode() {
        return singleMode;
    }

}
