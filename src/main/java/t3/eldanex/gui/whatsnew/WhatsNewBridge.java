package t3.eldanex.gui.whatsnew;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

import app.utils.settings.AppProperties;
import t3.utils.connman.version.LicenseDate;

/**
 * Function the page calls once it has loaded. It answers by running the OOBE init script, or an
 * empty script when none applies.
 */
class WhatsNewBridge extends BrowserFunction {
  final WhatsNewTab owner;

  WhatsNewBridge(WhatsNewTab owner, Browser browser, String name) {
    super(browser, name);
    this.owner = owner;
  }

  @Override
  public Object function(final Object[] arguments) {
    StringBuilder sb = new StringBuilder();

    // the OOBE is only shown when no recent version has been shown yet
    // and the first installed version is older than 2022.2.0
    if (!owner.isRecentVersion()) {
      LicenseDate firstInstalledAppVersion =
          AppProperties.getInstance().getFirstInstalledAppVersionParsed();
      LicenseDate r20211dot5 = LicenseDate.of(2022, 2, 0);

      if (firstInstalledAppVersion.isOlderThan(r20211dot5)) {
        owner.appendOobeInit(sb);
      }
    }

    // Runs even when the script is empty.
    owner.runScript(sb.toString());

    return null;
  }
}
