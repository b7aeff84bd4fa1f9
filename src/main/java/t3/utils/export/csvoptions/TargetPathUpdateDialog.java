/*
 * Dialog that asks what to do with the target path after an export unit's source changes. It
 * offers four radio choices, each with its own listener that receives this dialog. The caller
 * reads the outcome through getUpdateMode and isAutoUpdate after the dialog closes.
 */
package t3.utils.export.csvoptions;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.export.TargetUpdateMode;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;

public class TargetPathUpdateDialog extends BaseDialog2{

    /**
     * Starts as ASK_NEXT_TIME, together with autoUpdate true, which fits the first radio being
     * preselected.
     */
    TargetUpdateMode updateMode = TargetUpdateMode.ASK_NEXT_TIME;

    /**
     * Read by callers through isAutoUpdate; it starts true.
     */
    boolean autoUpdate = true;

    public TargetPathUpdateDialog(Shell parentShell){
       super(parentShell);

    }

    protected Control createDialogArea(Composite parent){
        Composite container = (Composite)super.createDialogArea(parent);
        container.setLayout(GridLayoutBuilder.create().margins(14, 14,16,15).build());
        Label l = new Label(container, SWT.WRAP);
        l.setText("You have changed the source of this export unit.\n"+
                "Would you like Acme DataTool to automatically update the target path to match the new source?\n\n"
                +"You may change this at any time in \"General export settings\".\n");
        Button btn1 = new Button(container, SWT.RADIO);
        btn1.setText("Update and ask again next time");
        btn1.addSelectionListener(new AskNextTimeListener(this));
        // Preselecting this radio in code does not fire its listener, so the field defaults above
        // describe the initial state.
        btn1.setSelection(true);
        Button btn2 = new Button(container, SWT.RADIO);
        btn2.setText("Don't update and ask again next time");
        btn2.addSelectionListener(new SkipUpdateAskNextTimeListener(this));
        Button btn3 = new Button(container, SWT.RADIO);
        btn3.setText("Always update");
        btn3.addSelectionListener(new UpdateModeListener(this));
        Button btn4 = new Button(container, SWT.RADIO);
        btn4.setText("Never update");
        btn4.addSelectionListener(new NeverUpdateListener(this));
        return container;
   }


    /**
     * Only OK and Cancel are offered, with OK as the default button.
     */
    protected void createButtonsForButtonBar(Composite parent) {
           createButton(parent, IDialogConstants.OK_ID,
                    IDialogConstants.OK_LABEL, true);
           createButton(parent, IDialogConstants.CANCEL_ID,
                    IDialogConstants.CANCEL_LABEL, false);
   }

    public TargetUpdateMode getUpdateMode(){
        return updateMode;
    }

    public boolean isAutoUpdate(){
        return autoUpdate;
    }

}
