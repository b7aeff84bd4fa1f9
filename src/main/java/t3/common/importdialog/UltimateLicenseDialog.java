/*
 * Shows a notice that a higher license is required, with a bold title and a wrapping message. The
 * message wording and the address it names depend on whether the license is being renewed or
 * bought. The bold title font is derived from the dialog area's font and owned by the dialog, so
 * it is disposed together with the shell. Link selections go through LicenseLinkListener back to
 * openLicenseLink, and the button bar offers Exit as the default, focused button beside a
 * manage-license button.
 */
package t3.common.importdialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.gui.dialogs.BaseDialog2;
import app.utils.DocLinks;

/**
 * Dialog displayed when an Ultimate license is required to use this edition.
 */
public class UltimateLicenseDialog extends BaseDialog2 {

    /**
     * True selects the upgrade-or-renew wording with the license site address; false selects the
     * upgrade wording with the purchase address.
     */
    private final boolean renewal;
    /**
     * Created in loadTitleFont and disposed by the shell's dispose listener; it stays null when
     * the area font has no font data.
     */
    private Font titleFont;


    /**
     * @param shell    the parent shell
     * @param renewal  is this for the purpose of renewing a license
     */
    public UltimateLicenseDialog(
        Shell shell,
        boolean renewal
    ) {
        super(shell);

        this.renewal = renewal;

        setTitle("Ultimate License Required");
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The font is an operating-system resource this dialog created, so it must be released
        // when the shell goes away; the checks skip a font that was never made or is already
        // freed.
        newShell.addDisposeListener(e -> {
            if (titleFont != null && ! titleFont.isDisposed()) 
                titleFont.dispose();
        });
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
        area.setLayout(GridLayoutBuilder.create().columns(1).spacing(10, 10).marginSize(10, 10).build());

        loadTitleFont(area); 

        Label titleLabel = new Label(area, SWT.WRAP);
        // If titleFont is null, SWT falls back to the label's default font.
        titleLabel.setFont(titleFont);
        titleLabel.setText("Please provide an Ultimate license to use this edition.");
        
        Link link = new Link(area, SWT.WRAP);
        link.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(1, 128).create());
        
        String message;
        if (renewal) {
        	message = "This edition requires a Studio 3T Ultimate license. Please upgrade or renew your license via the Studio 3T licence manager (" + DocLinks.licenseSite.asString() + ") or contact your administrator for support.\n";
        } else {
        	message = "This edition requires a Studio 3T Ultimate license. Please upgrade your license to an Ultimate license (" + DocLinks.buyUltimateFeature.asString() + "),\nor contact your administrator for support.\n";
        }
        link.setText(message);
        link.addSelectionListener(new LicenseLinkListener(this));

        
        return area;
    }

    /**
     * Creates a bold title font from the font of the given composite.
     * 
     * @param composite	Composite the default control to get the font data from
     */
    private void loadTitleFont(Composite composite) {
    	FontData[] fd = composite.getFont().getFontData();
    	// Only the first FontData entry is used, keeping its face and height but forcing bold; an
    	// empty array leaves titleFont null.
    	if (fd.length > 0) {
        	titleFont = new Font(Display.getDefault(), fd[0].getName(), fd[0].getHeight(), SWT.BOLD);
    	}		
	}

	/**
     * Open a browser window to manage one's license
     * 
     * @param url	String	the link text to open
     */
    final void openLicenseLink(String url) {
    	// Adds fixed campaign tracking parameters to the address before handing it to the system's
    	// default program.
    	url += "?utm_source=enterprise-install&utm_medium=dialog&utm_campaign=in-app";
        Program.launch(url);
    }
    

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Exit is the default button and gets focus explicitly, so pressing Enter exits; the OK id
        // carries the manage-license label.
        Button b = createButton(parent, IDialogConstants.CANCEL_ID, "Exit", true);
        createButton(parent, IDialogConstants.OK_ID, "Manage My License", false);
        b.setFocus();
    }
}
