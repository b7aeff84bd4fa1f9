/*
 * Shows the wizard page reached when activation fails: a title, a warning line, three action links
 * (proxy settings dialog, legacy license import, troubleshooting page in the system browser) and a
 * support paragraph with a report link. buildPage creates the widgets once, and refresh, which
 * runs each time the page is shown, rewrites the warning with a cause. The cause comes first from
 * the intro page's check future; a finished check that throws is reported as a connection failure.
 * Otherwise the license status code from AppInfo picks the cause. Back always returns to the intro
 * page, and the page offers no Next.
 */
package t3.eldanex.gui.activation;

import com.google.common.util.concurrent.ListenableFuture;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.LicenseStatus;
import app.utils.AppInfo;
import app.utils.DocLinks;
import t3.utils.gui.proxy.DiagnosticsReport;
import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ActivationFailurePage extends LicenseWizardPage {
  /**
   * Kept as a field so refresh can rewrite the text later; it is only set in buildPage, so refresh
   * depends on the page having been built first.
   */
  private Label warningLabel;

  public ActivationFailurePage(String pageName) {
    super(pageName);
  }

  @Override
  void buildPage(Composite parent) {
    Composite content = new Composite(parent, SWT.NONE);
    content.setLayout(GridLayoutBuilder.withPlatformSpacing()
      .margins(30, 30, 30, 0)
      .spacing(0, 15)
      .build());
    content.setLayoutData(LayoutDataBuilder.create()
      .grab(true, true)
      .build());

    // title
    Composite titleRow = new Composite(content, SWT.NONE);
    titleRow.setLayout(GridLayoutBuilder.withPlatformSpacing()
      .columns(2)
      .build());
    titleRow.setLayoutData(LayoutDataBuilder.create()
      .grab(true, false)
      .build());
    new Label(titleRow, SWT.NONE).setImage(IconRegistry2.getIcon(GuiIcon.RegistrationWarning));

    Composite textContainer = new Composite(titleRow, SWT.NONE);
    textContainer.setLayout(GridLayoutBuilder.withPlatformSpacing()
      .verticalSpacing(5)
      .build());
    textContainer.setLayoutData(LayoutDataBuilder.create()
      .grab(true, true)
      .build());

    // The false flag goes with the Label cast here, and true goes with the Link cast further down.
    Label titleText = (Label) SwtUtils.createLinkOrLabel(textContainer, false);
    titleText.setText("There was a problem activating Datadesk Pro");
    titleText.setFont(getTitleFont());

    // Placeholder text with no cause; refresh replaces it with a version that splices in the
    // cause.
    warningLabel = (Label) SwtUtils.createLinkOrLabel(textContainer, false);
    warningLabel.setText("We encountered a problem during the product activation."
      + " To try again, click Back to restart the process.");

    SwtUtils.createSeparator(content);

    // description
    Label description = (Label) SwtUtils.createLinkOrLabel(content, false);
    description.setText("Should the issue persist, please contact your network administrator or"
      + " try one of the following options:");

    // action links
    Composite linkContainer = new Composite(content, SWT.NONE);
    linkContainer.setLayout(GridLayoutBuilder.withPlatformSpacing()
      .verticalSpacing(5)
      .build());

    createActionLink(linkContainer, GuiIcon.CogWheel, "Change network proxy settings", () -> {
      DialogLauncher.openConnectivityDialog(getShell());
    });

    createActionLink(linkContainer, GuiIcon.CogWheel, "Activate a legacy license", () -> {
      // importLicense reports success as a boolean; on false the user stays on this page.
      boolean success = getActivationWizard().importLicense();
      if (success) {
        // Jumps straight to the wizard's finish page, because getNextPage returns null and the
        // normal Next path is closed.
        getContainer().showPage(getActivationWizard().finishPage);
      }
    });

    createActionLink(linkContainer, GuiIcon.Help, "Troubleshoot activation issues", () -> {
      Program.launch(DocLinks.activationTroubleshoot.asString());
    });

    SwtUtils.createSeparator(content);

    // final description
    Composite finalContainer = new Composite(content, SWT.NONE);
    finalContainer.setLayout(GridLayoutBuilder.withPlatformSpacing()
      .verticalSpacing(15)
      .build());
    finalContainer.setLayoutData(LayoutDataBuilder.create()
      .grab(true, true)
      .build());

    Link finalDescription = (Link) SwtUtils.createLinkOrLabel(finalContainer, true);
    finalDescription.setText("Alternatively, generate the report with the link below and attach it"
      + " to the <a>technical support request</a> for help.");

    // The listener handles clicks on the <a> part of the text above.
    finalDescription.addSelectionListener(new ContactSupportListener(this));

    // generate report link
    createActionLink(finalContainer, GuiIcon.GenerateDocumentation, "Generate report", () -> {
      try {
        // Runnable.run cannot throw checked exceptions, so the three failures of report generation
        // are rethrown unchecked.
        DiagnosticsReport.generate(getShell(), null);
      } catch (MalformedURLException | ExecutionException | InterruptedException e) {
        throw new RuntimeException(e);
      }
    });
  }

  @Override
  public void refresh() {
    String mainCause = null;
    try {
      ListenableFuture<?> checkTask = getActivationWizard().activationIntroPage.checkFuture;
      // get is called only on a finished future, so refresh never blocks the UI thread; a check
      // still running counts as no failure and falls through to the status code.
      if (checkTask.isDone()) {
        checkTask.get();
      }
    } catch (Exception e) {
      // Any failure of the finished check ends up here, and the status code is then skipped. Each
      // cause starts with ": " so it can be spliced straight into the sentence.
      mainCause = ": Unable to connect to the authentication server";
    }
    if (mainCause == null) {
      LicenseStatus status = AppInfo.getInstance().getStatus();
      // Example: MACHINE_LIMIT_REACHED gives "We encountered a problem during the product
      // activation: Machine limit reached. To try again, click Back to restart the process."
      switch (status.getCode()) {
        case LICENSE_EXPIRED:
          mainCause = ": License not yet installed or expired";
          break;
        case USAGE_TOKEN_EXPIRED:
          mainCause = ": Usage token expired";
          break;
        case MACHINE_LIMIT_REACHED:
          mainCause = ": Machine limit reached";
          break;
        case NO_SEAT:
          mainCause = ": No more seats available";
          break;
        case DISABLED_BY_USER:
          mainCause = ": License disabled by user";
          break;
        case USAGE_DENIED_UNKNOWN_REASON:
          mainCause = ": Unknown reason";
          break;
        case DEPRECATED_LICENSE_TYPE:
          mainCause = ": Deprecated license type";
          break;
        default:
          // Any other code leaves the cause empty, so the sentence reads with no cause at all.
          mainCause = "";
          break;
      }
    }
    warningLabel.setText("We encountered a problem during the product activation" + mainCause
      + ". To try again, click Back to restart the process.");
    // Lays out the page content three levels up (text column, title row, content) and all its
    // descendants, so a longer warning can wrap and push the widgets below it down.
    warningLabel.getParent().getParent().getParent().layout(true, true);
  }

  @Nonnull
  @Override
  public WizardStep getPageType() {
    // Marks this page as the Finish step, so the sidebar highlights Finish while it is shown.
    return WizardStep.Finish;
  }

  @Override
  public IWizardPage getPreviousPage() {
    // Matches the warning text: Back always leads to the intro page, whatever page came before.
    return getActivationWizard().activationIntroPage;
  }

  @Override
  public IWizardPage getNextPage() {
    return null;
  }
}
