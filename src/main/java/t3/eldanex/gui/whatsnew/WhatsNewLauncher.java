/*
 * Decides whether the What's New tab should open after an update, and opens or refocuses it in a
 * tab container. openWhatsNewIfNeeded runs the check first. openWhatsNew then reuses the one live
 * tab if there is one, or builds a new tab.
 */
package t3.eldanex.gui.whatsnew;

import org.eclipse.swt.SWTError;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.settings.AppProperties;
import t3.utils.connman.version.LicenseDate;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;
import app.utils.FeatureFlags;

public class WhatsNewLauncher {

  public static void openWhatsNew(TabContainer tabContainer) {
    // A non-null item means a What's New tab already exists, so its content is reused instead of
    // building a second one.
    TabItem2 tabItem2 = WhatsNewTab.currentTab();
    WhatsNewTab tab = null;

    if (tabItem2 == null) {
      try {
        tab = WhatsNewTab.open(tabContainer);
        tabItem2 = tabContainer.getDockManager().createTabItem(tabContainer, false);
        tabItem2.setShowClose(true);
        tabItem2.setText("What's New");
      } catch (SWTError e) {
        Logger.error(e, "What's New Tab cannot be created");
        return;
      }
    } else {
      tab = (WhatsNewTab) tabItem2.getContent();
    }
    tabItem2.setControl(tab);
    tabContainer.setSelection(tabItem2);
    tab.setFocus();
  }

  public static void openWhatsNewIfNeeded(TabContainer tabContainer) {
    if (shouldShowWhatsNew()) openWhatsNew(tabContainer);
  }

  private static boolean shouldShowWhatsNew() {
    if (FeatureFlags.ROBO.isEnabled()) {
      return false;
    }

    AppProperties appProperties = AppProperties.getInstance();
    LicenseDate currentVersion = AppInfo.getManifest2().getVersionDate();

    // A fresh install shows no tab. Example: first installed 2023.1.0 and running 2023.1.0, so
    // isAtLeast holds and the method returns false.
    if (appProperties.getFirstInstalledAppVersionParsed().isAtLeast(currentVersion)) {
      return false;
    }

    LicenseDate highest = appProperties.getWhatsNewHighestVersionShown();
    // A null value means the tab was never shown, so it counts as older than the running version.
    boolean highestEqualsOrNewer = (highest != null) && highest.isAtLeast(currentVersion);
    boolean showAfterUpdateChecked = appProperties.isShowWhatsNewPageOnUpdate();

    return !highestEqualsOrNewer && showAfterUpdateChecked;
  }
}
