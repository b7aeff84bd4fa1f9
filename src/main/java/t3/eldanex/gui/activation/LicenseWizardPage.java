/*
 * Base class for the activation wizard pages. addContent builds a two-column layout. The left
 * sidebar has one bullet per distinct wizard step, taken from the wizard's page names, and the
 * bullet for this page's step is drawn selected and bold. The right column is passed to the
 * subclass's buildPage. The class also holds shared helpers (theme background, read-only text,
 * title font, icon-and-link rows that run a Runnable), narrows getWizard to ActivationWizard, and
 * widens isCurrentPage and getContainer to public.
 */
package t3.eldanex.gui.activation;

import java.util.LinkedHashSet;

import javax.annotation.Nonnull;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;

import t3.common.license.LicenseManager2;
import t3.eldanex.gui.wizard.ActivationWizard;
import app.utils.Platform2;
import app.utils.gui.ColorUtil;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.gui.FormLayouts;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class LicenseWizardPage extends BaseWizardPage {
  protected final LicenseManager2 activationState = new LicenseManager2();

  /**
   * Called once, at the end of addContent, with the bordered right-hand column; subclasses place
   * all their widgets inside it.
   */
  abstract void buildPage(Composite parent);

  public LicenseWizardPage(String pageName) {
    super(pageName);
    // each page brings itself up to date (checks, sign-in, result texts) when it is shown
    setRefreshOnShow(true);
  }

  @Nonnull
  public abstract WizardStep getPageType();

  @Override
  protected GridLayoutBuilder createLayout() {
    return GridLayoutBuilder.withPlatformSpacing();
  }

  @Override
  protected void addContent(Composite parent) {
    parent.setLayout(GridLayoutBuilder.withPlatformSpacing()
      .spacing(0, 0)
      .columns(2)
      .build());
    parent.setLayoutData(LayoutDataBuilder.create()
      .grab(true, true)
      .build());

    Composite leftPanel = new Composite(parent, SWT.NONE);
    leftPanel.setLayout(GridLayoutBuilder.withPlatformSpacing()
      .margins(20, 20, 35, 0)
      .build());
    leftPanel.setLayoutData(LayoutDataBuilder.create()
      .grab(false, true)
      .build());

    // The border colour comes from the theme key, with system gray used when the theme does not
    // define it; the content column below does the same.
    leftPanel.addPaintListener(event -> SwtUtils.drawBorder(event.gc, leftPanel, Theme.resolveColorFrom("smooth-border",
      Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, false, false, false));

    Image normalImage = IconRegistry2.getIcon(GuiIcon.PostInstallBullet);
    Image selectedImage =  IconRegistry2.getIcon(GuiIcon.PostInstallBulletSelected);
    // A fixed grey for the whole sidebar, independent of the theme.
    Color backColor = ColorUtil.rgb(229, 230, 229);
    // Keeps steps in the order of their first page and drops repeats. Example: pages named "EULA",
    // "Product activation", "Finish", "Finish" give three bullets. A page whose name matches no
    // step text gets no bullet.
    LinkedHashSet<WizardStep> used = new LinkedHashSet<>();
    for (IWizardPage page : getActivationWizard().getPages()) {
      // Matching is on exact display text, so a page name must equal a step's text to appear in
      // the sidebar.
      WizardStep step = WizardStep.fromString(page.getName());
      if (step == null || used.contains(step)) {
        continue;
      }
      used.add(step);

      Composite bullet = new Composite(leftPanel, SWT.NONE);
      bullet.setLayout(GridLayoutBuilder.withPlatformSpacing()
        .margins(0, 0, 0, 10)
        .columns(2)
        .build());
      bullet.setLayoutData(LayoutDataBuilder.create()
        .grab(true, false)
        .build());

      Label icon = new Label(bullet, SWT.NONE);
      icon.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).build());

      Label label = new Label(bullet, SWT.NONE);
      label.setLayoutData(LayoutDataBuilder.create()
        .grab(true, false)
        .alignment(SWT.FILL, SWT.TOP)
        .build());
      label.setText(step.getText());

      icon.setBackground(backColor);
      label.setBackground(backColor);
      bullet.setBackground(backColor);

      // Each page builds its own sidebar, so only the step of the page being built is marked.
      if (step == getPageType()) {
        icon.setImage(selectedImage);
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
      } else {
        icon.setImage(normalImage);
      }
    }
    leftPanel.setBackground(backColor);

    // custom content
    Composite content = new Composite(parent, SWT.NONE);
    content.setLayout(GridLayoutBuilder.withPlatformSpacing()
      .margins(1, 0, 1, 1)
      .build());
    content.setLayoutData(LayoutDataBuilder.create()
      .grab(true, true)
      .build());

    content.addPaintListener(event -> SwtUtils.drawBorder(event.gc, content,
      Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, false, true, false));

    buildPage(content);
  }

  /**
   * Walks the control tree recursively and paints composites, labels and links with the theme
   * colour (white if the theme lacks the key). Tables are skipped even though they are composites.
   * Buttons are painted only on Windows, and any other control keeps its own background.
   */
  protected void applyBackground(Composite parent) {
    Color backColor = Theme.resolveColorFrom("registration-content-background", Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

    parent.setBackground(backColor);
    for (Control control : parent.getChildren()) {
      if (control instanceof Composite && !(control instanceof Table)) {
        applyBackground((Composite) control);
      } else if (control instanceof Link || control instanceof Label) {
        control.setBackground(backColor);
      } else if (control instanceof Button && Platform2.isWindows()) {
        control.setBackground(backColor);
      }
    }
  }

  public StyledText createReadOnlyText(Composite parent, String content) {
    // SWT.MULTI allows several lines; no border or scroll style is given.
    StyledText text = new StyledText(parent, SWT.MULTI);
    text.setEditable(false);
    text.setText(content);
    return text;
  }

  protected Font getTitleFont() {
    return FontManager.getFontForDisplay(FontKeys.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, SwtUtils.getDisplay());
  }

  /**
   * A null icon gives a one-column row with no image label. The link's click runs the action
   * through RunnableSelectionListener.
   */
  protected Link createActionLink(Composite parent, GuiIcon icon, String text, Runnable action) {
    boolean showIcon = icon != null;
    Composite linkContainer = new Composite(parent, SWT.NONE);
    linkContainer.setLayout(FormLayouts.createGridLayout(showIcon ? 2 : 1));

    if (showIcon) {
      new Label(linkContainer, SWT.NONE).setImage(IconRegistry2.getIcon(icon));
    }

    Link link = new Link(linkContainer, SWT.NONE);

    // Wrapping the whole text in <a> makes all of it the clickable part.
    link.setText("<a>" + text + "</a>");

    link.addSelectionListener(new RunnableSelectionListener(this, action));
    
    if (Platform2.isMac() && !ThemeSettings.instance.isThemeApplied()) {
      link.setBackground(link.getBackground());
    }

    return link;
  }

  public ActivationWizard getActivationWizard() {
    // Throws ClassCastException if the page has been added to any other kind of wizard.
    return (ActivationWizard) super.getWizard();
  }

  @Override
  public IWizard getWizard() {
    // Returns the same object as the superclass, only typed as ActivationWizard.
    return getActivationWizard();
  }

  /** Public, so the login poll task can tell whether this page is still shown. */
  @Override
  public boolean isCurrentPage() {
    return super.isCurrentPage();
  }

  /** Public, so the login poll task can move the wizard on. */
  @Override
  public IWizardContainer getContainer() {
    return super.getContainer();
  }
}
