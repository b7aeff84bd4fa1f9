/*
 * Decides whether the trial dialog should appear and shows a trial message for the current license
 * holder. The message text is built from a phrase that depends on the license kind. It is shown as
 * a link inside a dialog with a single OK button.
 */
package t3.common.license2;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import t3.common.license.License;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class DebugSettings {

  public static boolean shouldShowTrialDialog() {
    License r = AppInfo.getLicenseHolder();
    // The dialog is suppressed only for a billable license whose status is active.
    return !r.isBillable() || !r.getStatus().isActive();
  }

  public static void showTrialMessage(Shell shell, String title, TextBuilder trialMessage, String message) {
    License r = AppInfo.getLicenseHolder();
    String v;
    // Proof-of-concept enterprise licenses get their own phrase; every other license is described
    // as a free trial.
    if (r.isProofOfConcept() && r.isEnterprise()) {
      v = "proof-of-concept license";
    } else {
      v = "free trial";
    }
    // The chosen phrase is handed to the text builder, and the resulting text becomes a link with
    // the shared link handler attached.
    String s = trialMessage.buildText(v);
    Function<Composite, Control> messageCreator =
        parent -> {
          Link link = new Link(parent, 64);
          link.setText(s);
          SwtUtils.addLinkHandler(link);
          link.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
          return link;
        };
    MessageDialogs.showRememberedMessage(
        shell,
        title,
        messageCreator,
        5,
        message,
        new String[] {IDialogConstants.OK_LABEL},
        0,
        -1);
  }
}
