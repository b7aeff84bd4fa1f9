/*
 * Polls an update server from a background thread that the constructor starts, and shows a banner
 * when the server answers with an update message. Each round reads an optional machine token,
 * builds a product key from the license via SuffixVisitor, checks that update checks are allowed,
 * requests the URL from buildUpdateUrl and parses the reply's first line. The license and settings
 * are read fresh every round. The task ends on interruption, a missing build manifest, disabled
 * checks or an unbuildable URL.
 */
package t3.utils.online;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.jar.BuildInfo;
import t3.eldanex.gui.banner.Messages;
import t3.eldanex.gui.banner.BannerBuilder;
import t3.eldanex.gui.banner.NotificationLevel;
import t3.eldanex.gui.banner.NotificationSink;
import app.utils.FeatureFlags;
import app.utils.AppInfo;
import app.utils.Platform2;
import app.utils.settings.AppProperties;
import t3.utils.settings.OnlineSettingsStore;
import t3.utils.connman.version.LicenseDate;
import app.utils.HttpConnections;
import app.utils.NamedThread;

/**
 * Starts a thread that checks for updates.
 */
public class UpdateManager2 {

	private final NotificationSink notifier;

	private final OnlineSettingsStore onlineSettingsStore;

	private BuildInfo versionSource;

	protected final Thread updateThread;

	protected final Runnable updateTask;

	/**
	 * Construct the URL needed to check for updates.
	 */
	private URL buildUpdateUrl(final License license, final String licenseInfo, final String apsgID, final String authHdr) {
		try {
			final String updateHost = FeatureFlags.ROBO.isEnabled() ? "updates-ce.acme.example" : "updates.acme.example";
			String query = String.format("softwareId=%d&softwareVersion=%s&licenseInfo=%s&setup=%s&notify=%s%s",
					license.getMostValuableEdition().getSoftwareId(),
					versionSource.getLongVersion(), licenseInfo, apsgID, 
					AppProperties.getInstance().isCheckForUpdates(),
					(null != authHdr) ? "&3TMachine=" + authHdr : "" );
			// The multi-argument URI constructor quotes characters that are illegal in a query, so
			// licenseInfo and the token need no prior encoding.
			final URI uri = new URI("https", updateHost, "/check.php", query, "");
			return uri.toURL();            
		} catch (URISyntaxException | MalformedURLException e) {
			Logger.error("UpdateManager: Failed to generate query string for updates {0}. UpdateManager aborts.", e);
			// A null return makes the update task stop for good.
			return null;
		}        
	}

	/** Returns the license info (name plus license specific suffix) sent to the update server */
	private static String buildProductKey(final License lic) {
		// The cast relies on every SuffixVisitor visit returning a String.
		return lic.getName() + (String) lic.accept(new SuffixVisitor());
	}

	/**
	 * Constructs and starts the thread that queries for updates.
	 *
	 * @param notif may not be null as it will be used to offer upgrades.
	 */
	public UpdateManager2(final NotificationSink notif) {
		Preconditions.checkNotNull(notif);
		this.notifier = notif;
		this.onlineSettingsStore = new OnlineSettingsStore();
		this.versionSource = AppInfo.getManifest2();
		this.updateTask = () -> {
			if ( null==versionSource ) {
				return;
			}
			// Trace: cnt counts short waits. A failing server is retried six times 3 s apart
			// (checks at 3, 6 … 18 s), then once after an hour, and the cycle repeats. A
			// successful round resets cnt and sleeps an hour itself, so the next check comes about
			// an hour and 3 s later.
			int cnt = 0;
			while (true) {
				try {
					if (cnt<6) {
						cnt += 1;
						Thread.sleep(3000L);
					} else {
						cnt = 0;
						Thread.sleep(3600000L);
					}
				} catch (InterruptedException e) {
					// we're shutting down.
					return;
				}
				InputStreamReader irdr = null;
				BufferedReader brdr = null;
				String authHdr = null;
				try {
					authHdr = System.getenv("T3Machine");
					String authHdr2 = System.getProperty("T3Machine");
					// An empty environment value counts as absent, and a non-empty system property
					// overrides the environment variable.
					if ( authHdr!=null ) {
						if ( authHdr.isEmpty() ) {
							authHdr = null;
						}
					}
					if ( authHdr2!=null ) {
						if ( !authHdr2.isEmpty() ) {
							authHdr = authHdr2;
						}
					}
				} catch (SecurityException | NullPointerException e1) {
					// unexpected
				}

				License license = AppInfo.getLicense();
				String licenseInfo = buildProductKey(license);
				boolean updatesOK = true;
				// Only concurrent licenses can stop the thread here; other licenses always go on
				// to the request.
				if ( license.isConcurrent() ) {
					// concurrent license holders may only check for updates if the online settings allow it.
					updatesOK = onlineSettingsStore.isCheckForUpdates();
				}
				if ( false==updatesOK ) {
					Logger.debug("User asked us not to check for updates. Stopping the UdpateManager.");
					return;
				}
				// Rewrites the dots of the product key per platform: kept on macOS, '-' on Linux,
				// ':' on Windows, '/' elsewhere.
				if ( Platform2.isMac() ) {
					licenseInfo = licenseInfo.replace(".",".");
				} else if ( Platform2.isLinux() ) {
					licenseInfo = licenseInfo.replace(".","-");
				} else if ( Platform2.isWindows() ) {
					licenseInfo = licenseInfo.replace(".",":");
				} else {
					licenseInfo = licenseInfo.replace(".","/");
				}
				String apsgId = AppProperties.getInstance().getAnonymousId();
				if ( null == apsgId ) {
					apsgId = "---";
				}
				URL url = buildUpdateUrl(license, licenseInfo, apsgId, authHdr);
				if ( null == url ) {
					// The url could not be built, so time to quit.
					return;
				}
				try {
					// connect to the url and read the single line answer. The update message
					// follows the first comma.
					String rdr = null;
					int tries = 0;
					brdr = new BufferedReader( new InputStreamReader( HttpConnections.openProxied( url ).getInputStream() ) );
					// Only the first line of the reply is read; a missing line is treated as empty
					// text.
					rdr = brdr.readLine();
					brdr.close();
					brdr = null;
					if ( null == rdr ) {
						rdr = "";
					}
					rdr = URLDecoder.decode( rdr,"UTF-8" );
					// Settings are read again after the request; if checks were turned off
					// meanwhile, no banner is shown but the round still counts as done.
					if (license.isConcurrent()) {
						// concurrent license holders: the online settings decide.
						updatesOK = onlineSettingsStore.isCheckForUpdates();
					} else {
						updatesOK = AppProperties.getInstance().isCheckForUpdates(); 
					}
					if ( updatesOK ) {
						// A reply without a comma, or with nothing after it, skips the hourly
						// reset and falls back to the short retry schedule.
						if ( rdr.contains(",")==false ) {
							continue;
						}
						String newState = rdr.substring(rdr.indexOf(',')+1);
						if ( newState.length()==0 ) {
							continue;
						}
						BannerBuilder bnb = new BannerBuilder(Messages.UPDATE_AVAILABLE, newState);
						bnb.setAction(NotificationLevel.WARNING).setPersistent();
						try {
							// E.g. "version 4.2.1 is out" captures "4.2", which LicenseDate may
							// turn into the banner's source; a parse failure only loses that
							// detail.
							Pattern p = Pattern.compile("version (\\d+\\.\\d+)\\.\\d+ is out");
							Matcher m = p.matcher(newState);
							if ( m.find() ) {
								String mmm = m.group(1);
								LicenseDate.fromString( mmm ).ifPresent(bnb::setSource);
							}
						} catch (Exception e) {
							Logger.error(e, "Unable to parse version string in update message.");
						}
						notifier.show(bnb.build());
					} 
				} catch (IOException e) {
					// Read failures also retry on the short schedule rather than ending the
					// thread.
					Logger.error(e, "UpdateManager: failed to read update info.");
					continue;
				}
				cnt = 0;
				try {
					Thread.sleep(3600000L);
				} catch (InterruptedException e) {
					// we're shutting down.
					return;
				}
			}
		};
		// The thread name records the update-check setting as read at construction.
		this.updateThread = new NamedThread(updateTask, "Updates (" + AppProperties.getInstance().isCheckForUpdates() + ")");
		updateThread.start();
	}

}
