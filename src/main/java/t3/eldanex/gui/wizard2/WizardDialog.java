/*
 * Wraps the dialog at a size in scaled pixels with the application icons, and gives
 * WizardActionsImpl next, finish and cancel entry points.
 */
package t3.eldanex.gui.wizard2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

import app.utils.AppInfo;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.widgets.SwtUtils;

class WizardDialog extends DialogHelper {

    final StateWizard owner;
    
    public WizardDialog(StateWizard owner, WizardDelegate delegate, int width, int height) {
        
        super(null, delegate);
        this.owner = owner;

        List<Image> icons = new ArrayList<>();
        AppInfo.addIcons(icons);
        // Sets the default images for windows opened from now on, not only for this dialog.
        Window.setDefaultImages(icons.toArray(new Image[0]));
        
        setSize(SwtUtils.scaleX(width), SwtUtils.scaleY(height));
        
    }

    @Override
    protected boolean canFinishWizard() {
        // A page not yet entered has no state and falls back to the base rule; otherwise finishing
        // is allowed when the wizard allows it or the page's entry state is final.
        if (((StateWizardPage)getCurrentPage()).state == null) {
            return super.canFinishWizard();
        } else {
            return canFinish() || ((StateWizardPage)getCurrentPage()).state.isFinal();
        }
    }
    
    public void next() {
        goToNextPage();
    }

    public void finish() {
        finishWizard();
    }
    
    public void cancel() {
        cancelPressed();
    }
    
}
