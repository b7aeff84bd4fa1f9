/*
 * Asks the user whether to start a renewed trial for a given version and returns true only when
 * they choose to try it. The prompt is skipped when a persisted never-ask flag is set. It is also
 * skipped when the highest known version from the application properties is not older than the
 * given one. Otherwise the dialog body is built through a callback and the user's choice is
 * recorded. Never-ask is saved to the TrialSettings store, while skipping this release records the
 * version in the application properties and saves them.
 */
package t3.common.license2;

import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;

import app.utils.DocLinks;
import app.utils.settings.AppProperties;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import t3.utils.connman.version.LicenseDate;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.panels.ImagePanel;
import t3.utils.gui.panels.TitledPanel;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class TrialPromptDialog {

  /**
   * The version the prompt is about; it is compared with the highest known version and recorded
   * when the user skips this release.
   */
  private final LicenseDate connection;

  public TrialPromptDialog(LicenseDate connection) {
    this.connection = connection;
  }

  public boolean showTrialPrompt() {
    KeyValueStore trialSettings = PreferenceManager.getDefault().subStore("TrialSettings");
    // A missing entry parses as false, so the prompt keeps appearing until the user opts out.
    boolean shouldNotAskAgain = Boolean.parseBoolean(trialSettings.get("trialNeverAsk"));
    if (shouldNotAskAgain) return false;

    LicenseDate knownVersion = AppProperties.getInstance().getMaxKnownVersion();
    // With no known version recorded, the version check is skipped and the prompt goes ahead.
    if (knownVersion != null) {
      boolean shouldCheckDelta = knownVersion.isOlderThan(connection);
      if (!shouldCheckDelta) return false;
    }

    String docs = DocLinks.licenseUpgradeUrl.htmlAnchor("licensing portal");
    String salesEmail2 = DocLinks.salesEmail.address();

    String title = "New trial available";
    String button = "Try New Features";
    String skipButton = "Don't Ask for This Release";
    String neverAskButton = "Don't Ask Again";
    // Used only in the message text; it does not set the length of any trial.
    int trialLength = 7;
    // The dialog builds the body by calling this function, so every widget becomes a child of
    // whatever parent the dialog supplies.
    Function<Composite, Control> messageCreator =
        parent -> {
          Composite mainComposite;
          {
            ImagePanel w = new ImagePanel(parent, IconRegistry2.getIcon(GuiIcon.RegistrationCompleteRegistration));
            // The content composite sits inside the image panel and spans two grid cells.
            mainComposite = new Composite(w, 0);
            mainComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 10).build());
            mainComposite.setLayoutData(LayoutDataBuilder.createDefault().span(2, 1).build());
          }

          {
            new TitledPanel(mainComposite, "Want to try the latest Quillbase features?");
          }

          {
            String message = "Since you last had access to the full product trial of Quillbase, we've added a whole cupboard full of good things, including:";
            Link w = new Link(mainComposite, 64);
            w.setLayoutData(createLinkLayoutData());
            w.setText(message);
          }

          List<FeatureItem> features =
              List.of(
                  new FeatureItem(IconRegistry2.getIcon(GuiIcon.AiHelper), "AI Helper: now write complex queries in natural language"),
                  new FeatureItem(IconRegistry2.getIcon(GuiIcon.TeamSharingFolder), "Team Sharing: no need to step outside to help with a colleague's query - share it instantly in Quillbase"),
                  new FeatureItem(IconRegistry2.getIcon(GuiIcon.Index), "New Index Manager: create, edit, compare and hide all types of indexes, for faster performance tuning"),
                  new FeatureItem(IconRegistry2.getIcon(GuiIcon.CollectionHistory), "Collection History: catastrophe averted - now shipping with undo for lost docs")
              );
          // Adds the icon-and-text rows to the same content composite, between the intro and
          // closing texts.
          FeatureListBuilder.addFeatureRows(mainComposite, features);

          String message2 = "To try out any of these cool new tools, as well as the classics, like drag-and-drop query builder, code generation and more, just click on " + button + " below and claim your free trial renewal for the next " + trialLength + " days.";
          {
            Link w = new Link(mainComposite, 64);
            w.setLayoutData(createLinkLayoutData());
            w.setText(message2);
          }

          {
            String message3 = "And if you want continued access to any of the above, it could not be easier. Simply visit our " + docs + " or contact " + salesEmail2 + ".";
            Link w = new Link(mainComposite, 64);
            w.setLayoutData(createLinkLayoutData());
            w.setText(message3);
            // Only this text, which holds the portal anchor, gets the link handler.
            SwtUtils.addLinkHandler(w);
          }
          return mainComposite;
        };

    // The returned index follows the button array: 0 is try, 1 is skip this release and 2 is never
    // ask.
    int choice =
        MessageDialogs.showMessage(
            Display.getCurrent().getActiveShell(),
            title,
            messageCreator,
            SWT.NONE,
            new String[] {button, skipButton, neverAskButton},
            0);

    boolean triggerTrial;
    if (choice == 0) {
      triggerTrial = true;
    } else if (choice == 2) {
      // The flag is saved at once, so the first check in this method returns false from then on.
      trialSettings.setObject("trialNeverAsk", true);
      trialSettings.save();
      triggerTrial = false;
    } else if (choice == 1) {
      AppProperties.getInstance().addTrialForVersion(connection);
      AppProperties.getInstance().saveProperties();
      triggerTrial = false;
    } else {
      // Any other index, such as a dialog closed without pressing a button, records nothing and
      // leaves the trial untriggered.
      triggerTrial = false;
    }
    return triggerTrial;
  }

  /**
   * All text links share this: no indent and horizontal grab, so the text takes the spare width.
   */
  private GridData createLinkLayoutData() {
    return LayoutDataBuilder.createDefault().indent(0, 0).grab(true, false).build();
  }
}
