/*
 * Shows the license agreement step. The title and agreement text go in an inner column, followed
 * by a separator and an agree/decline radio pair. Decline starts selected, and both
 * canFlipToNextPage and canAdvance return the agree button's state, so the page cannot move on
 * until the user agrees. A PageCompleteListener is attached only to the agree button.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.eula.EulaContent;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class EulaPage extends LicenseWizardPage {
  /**
   * Package-private; both gating methods read its selection.
   */
  Button agreeButton;

  public EulaPage(String pageName) {
    super(pageName);
  }

  @Override
  void buildPage(Composite parent) {
    // content
    Composite content = new Composite(parent, SWT.NONE);
    content.setLayout(GridLayoutBuilder.withPlatformSpacing()
      .margins(30, 20, 30, 0)
      .build());
    content.setLayoutData(LayoutDataBuilder.create()
      .grab(true, true)
      .build());

    Label title = new Label(content, SWT.NONE);
    title.setText("End user license agreement");
    title.setFont(getTitleFont());

    EulaContent eulaContent = EulaContent.getInstance();
    eulaContent.addEulaText(content);

    // separator
    SwtUtils.createSeparator(parent);

    // bottom
    Composite bottom = new Composite(parent, SWT.NONE);
    bottom.setLayout(GridLayoutBuilder.withPlatformSpacing()
      .columns(2)
      .margins(30, 30, 10, 20)
      .build());
    bottom.setLayoutData(LayoutDataBuilder.create()
      .alignment(SWT.LEFT, SWT.FILL)
      .grab(true, false)
      .build());

    agreeButton = new Button(bottom, SWT.RADIO);
    agreeButton.setText("I agree \t");

    Button declineButton = new Button(bottom, SWT.RADIO);
    declineButton.setText("I don't agree");
    // Starting on decline keeps the page unable to advance until the user agrees.
    declineButton.setSelection(true);

    bottom.forceFocus();

    agreeButton.addSelectionListener(new PageCompleteListener(this));

    // Runs last because it only recolours children that already exist at call time.
    applyBackground(parent);
  }

  @Nonnull
  @Override
  public WizardStep getPageType() {
    return WizardStep.Eula;
  }

  @Override
  public boolean canFlipToNextPage() {
    return agreeButton.getSelection();
  }

  @Override
  public boolean canAdvance() {
    return agreeButton.getSelection();
  }
}
