/*
 * Keeps application-wide state for the running program: the build manifest (read lazily and
 * cached), the current license bundle, and a queue of shutdown tasks. Feature checks take the
 * edition from the license bundle, and they can fall back to a license dialog. License changes go
 * through setLicenseState, which notifies the shared registry, while the trial, renewal and flag
 * methods each ask a fresh LicenseManager2 and then reload. initialize reads the manifest and
 * applies extra.properties once. Icon loading and platform checks use Platform2.
 */
package app.utils;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseBundle;
import t3.common.license.LicenseManager2;
import t3.common.license.LicenseModule;
import t3.common.license.LicenseStatus;
import t3.common.jar.BuildInfo;
import t3.common.jar.JarUtils;
import t3.common.cache.store.EditionPreferencesStore;
import t3.utils.connman.version.LicenseDate;
import app.utils.gui.LicenseDialogs;

public class AppInfo
{

    /**
     * Version used when no jar manifest can be read; isDevBuild compares the manifest's long
     * version against it.
     */
    public static final String DEV_VERSION = "100.0.0";

    /**
     * Starts as NONE in both slots, so getEdition yields FREE until setLicense or reloadLicense
     * replaces it.
     */
    private static LicenseBundle license = new LicenseBundle(License.NONE, License.NONE);
    /**
     * Its fireUpdate is called on every license state change made through setLicenseState.
     */
    private static final MoveToParentMenuListener shutdownRegistry = new MoveToParentMenuListener();
    /**
     * Null until first read; getManifest2 fills it lazily, and loadManifest overwrites it without
     * checking.
     */
    private static BuildInfo manifest;

    /**
     * Returns the build info from the manifest, reading it on first use.
     */
    public static BuildInfo getManifest2()
    {
        if( manifest == null )
        {
	        loadManifest( LicenseModule.class );
        }

        return manifest;
    }

	/**
	 * Replaces any cached manifest, so a caller can re-read it from the jar that holds the given
	 * class.
	 */
	public static void loadManifest( Class clazz ) {
		manifest = readManifest( clazz );
	}

    /**
     * Has three outcomes: build info from the jar's main attributes, debug values when the class
     * does not come from a jar file, or an unchecked SecurityException when the jar cannot be
     * read.
     */
    private static BuildInfo readManifest( Class clazz )
    {
        URL jarUrl = null;
        try
        {
            jarUrl = JarUtils.getJarUrl( clazz );
        }
        catch( MalformedURLException e )
        {
            Logger.error( e );
        }

        // A MalformedURLException above leaves jarUrl null, so it also ends in the debug branch
        // instead of failing.
        if( jarUrl != null && JarUtils.isJarFile( jarUrl ) )
        {
            try
            {
                BuildInfo buildInfo = new BuildInfo();
                try
                {
                    buildInfo.load( JarUtils.openJar( jarUrl ).getManifest().getMainAttributes() );
                    return buildInfo;
                }
                catch( SecurityException | IOException e )
                {
                    IOException ioe = new IOException( "Failed to read the metadata." );
                    ioe.initCause( e );
                    throw ioe;
                }
            }
            catch( IOException e )
            {
                // The inner IOException is turned into an unchecked exception, so callers of
                // getManifest2 see a SecurityException and not a checked one.
                throw new SecurityException( "Could not access JAR." );
            }
        }
        else
        {
            Logger.warn( "Skipped reading jar manifest.mf, generating debug values for testing only." );
            BuildInfo buildInfo = new BuildInfo();
            // With the version set to DEV_VERSION, isDevBuild returns true for these generated
            // values.
            buildInfo.setBuildTime( Instant.now() );
            buildInfo.setLongVersion( DEV_VERSION );
            Logger.warn( buildInfo.toString() );

            return buildInfo;
        }
    }

    public static String getName()
    {
        return "Studio 3T";
    }

    public static String getEditionName()
    {
        return FeatureFlags.ROBO.isEnabled() ? "Studio 3T Community Edition" : getName();
    }

    /**
     * Loads the installation directory's file first and then the user directory's file. If both
     * set the same key, the user value wins, because System.setProperty overwrites; for example
     * "a=1" then "a=2" leaves a=2.
     */
    public static void applyExtraProperties() {
        File installationDir = AppPaths.getInstallationDir().toFile();
        File userDir = AppPaths.getHomeAppDir().toFile();
        File[] propertiesLocations = {
        	new File( installationDir, "extra.properties" ),
        	new File( userDir, "extra.properties" )
        };
        for( File propertiesFile : propertiesLocations ) {
            if( propertiesFile.exists() ) {
                try {
                    Properties properties = new Properties();
                    try(InputStream in = new FileInputStream(propertiesFile)) {
                        properties.load(in);
                    }
                    properties.forEach((k, v) ->
                    {
                        System.setProperty((String) k, (String) v);
                        Logger.info( "Applying extra property '"+k+"' from file '"+propertiesFile+"' with value '"+v+"'." );
                    } );
                }
                catch( IOException e ) {
                    // A file that cannot be read is logged and skipped, and the loop still tries
                    // the other location.
                    Logger.error( e, "Unable to read extra properties from '"+propertiesFile+"'." );
                }
            }
        }
    }

	/**
	 * Executes all registered hooks in priority order.
	 * Once execution is complete all the hooks are pruned.
	 */
	public static void runShutdownHooks() {
		// Copies and clears the queue under the lock, so the hooks run outside it, and a hook that
		// registers another hook cannot block. Hooks added during the run wait for the next call.
		PriorityQueue hooksCopy;
		synchronized( shutdownHooks ) {
			hooksCopy = new PriorityQueue( shutdownHooks );
			shutdownHooks.clear();
		}
		while( !hooksCopy.isEmpty() ) {
			// Each failing hook is logged and the rest still run, but only Exception is caught, so
			// an Error stops the loop.
			try {
				((PrioritizedTask) hooksCopy.poll()).task.run();
			}
			catch( Exception ex ) {
				Logger.error(ex, "Unexpected shutdown hook failure.");
			}
		}
	}

	/**
	 * A raw queue with no comparator, so run order comes from the natural ordering of
	 * PrioritizedTask.
	 */
	private static final PriorityQueue shutdownHooks = new PriorityQueue<>();

	public static void addLowPriorityShutdownHook( Runnable task ) {
		synchronized( shutdownHooks ) {
			// The priority is the level value plus the current queue size, so tasks of the same
			// level get different numbers. With three tasks queued, the new one gets
			// LOW.getValue() + 3.
			shutdownHooks.add( new PrioritizedTask( task
				, PriorityLevel.LOW.getValue() + shutdownHooks.size() ) );
		}
	}

	public static void addHighPriorityShutdownHook( Runnable task ) {
		synchronized( shutdownHooks ) {
			shutdownHooks.add( new PrioritizedTask( task
				, PriorityLevel.HIGH.getValue() + shutdownHooks.size() ) );
		}
	}

	/**
	 * Puts the same license in both slots, so getLicense and getCurrentLicense return the same
	 * object afterwards.
	 */
	public static void setLicense( License p )
	{
		LicenseBundle l2 = new LicenseBundle(p, p);
        setLicenseState( l2 );
    }

    /**
     * Every license change goes through here so that the registry update fires once per change.
     */
    private static void setLicenseState( LicenseBundle state )
    {
        AppInfo.license = state;
        shutdownRegistry.fireUpdate();
    }

    public static License getLicense()
    {
        return license.getLicense();
    }

    public static License getCurrentLicense()
    {
    	return license.getCurrentLicense();
    }

    public static boolean isLicensed()
    {
    	return license.isLicensed();
    }

	public static License getLicenseHolder()
	{
		return license.getCurrentLicense();
	}

    public static MoveToParentMenuListener getShutdownRegistry()
    {
        return shutdownRegistry;
    }

    public static boolean hasFeature( AppFeature feature )
    {
        // Uses the same rule as getEdition: an inactive status counts as FREE, whatever edition
        // the license names.
        Edition edition = license.getLicense().getStatus().isActive() ? license.getLicense().getEdition() : Edition.FREE;
        return edition.hasFeature( feature );
    }

    public static boolean isFeatureAllowed( AppFeature feature )
    {
        // True for any license that is neither free nor robo, even when its edition lacks the
        // feature. The dialog path is checkFeature.
        return hasFeature( feature ) || ( !getLicense().isFree() &&
            !getLicense().isRobo() );
    }


    /**
     * Returns true if the feature is available. Otherwise, unless the license
     * is free or community, asks for it via {@link #requireFeature}.
     */
    public static boolean checkFeature( Shell shell, AppFeature feature )
    {
        if( hasFeature( feature ) ) return true;

        // Free and robo licenses are refused here without showing the license dialog.
        if( license.getLicense().isFree() || license.getLicense().isRobo() )
        {
            return false;
        }

        return requireFeature( shell, feature );
    }

    /**
     * Shows the license dialog if the specified feature is not available.
     *
     * @param shell the shell, e.g. the current window.
     * @param feature the feature e.g. 'encryption'.
     * @return true if the feature is available afterwards, false otherwise.
     */
    public static boolean requireFeature( Shell shell, AppFeature feature )
    {
        if ( !hasFeature( feature ) )
        {
        	LicenseDialogs.showLicenseDialog( shell, feature );
        }

        // Checks again because the license may have changed while the dialog ran.
        return hasFeature( feature );
    }

    /**
     * Each call creates new SWT images and adds them to the caller's list. The caller owns them,
     * and SWT images must be disposed.
     */
    public static void addIcons( List icons) {
        List<String> iconNameList = new ArrayList<>();
        // Any platform other than mac or linux, including OTHER, uses the windows icon folder.
        String osName = "windows";
        List<String> fileNames = getIconNames();

        if(Platform2.isMac()) {
            osName = "mac";
        } else if(Platform2.isLinux()) {
            osName = "linux";

            // on linux at 200% zoom the 256px icons are left out
            if(DPIUtil.getDeviceZoom() == 200) {
                // Removing from this list works because getIconNames builds a new mutable list on
                // each call. Both names are removed, so either icon set loses its 256px entry.
                fileNames.remove("256.png");
                fileNames.remove("256-ce.png");
            }
        }

        for( String iconName : fileNames ) {
            // E.g. "t3/eldanex/icons/linux/16.png".
            iconNameList.add(String.format("t3/eldanex/icons/%s/%s", osName, iconName));
        }

        for( String name : iconNameList ) {
            icons.add( ImageDescriptor.createFromURL(
                    AppInfo.class.getClassLoader().getResource( name )
                ).createImage());
            }
    }

    private static List<String> getIconNames() {
        return FeatureFlags.ROBO.isEnabled() ? Lists.newArrayList( "16-ce.png", "24-ce.png", "32-ce.png", "40-ce.png", "48-ce.png", "128-ce.png", "256-ce.png") :
                       Lists.newArrayList( "16.png", "24.png", "32.png", "40.png", "48.png", "128.png", "256.png");
    }

    public static Date getBuildDate()
    {
        return Date.from( AppInfo.getManifest2().getBuildTime() );
    }

    public static LicenseDate getInstallationId()
    {
        return AppInfo.getManifest2().getVersionDate();
    }

    public static boolean isCommunityFlagA() {
        // This and the methods below each create a fresh LicenseManager2 and keep no state in this
        // class.
        return new LicenseManager2().hasEnterpriseAccess();
    }

    public static boolean isTrialStartRequired() {
        return new LicenseManager2().isTrialEligible();
    }

    public static boolean isRenewalDue() {
        return new LicenseManager2().isReactivationEligible();
    }

    public static boolean isSubscriptionLapsed() {
        return new LicenseManager2().isSubscriptionLapsed();
    }

    public static void setCommunityFlag( boolean state ) {
        new LicenseManager2().setEnterpriseEnabled( state );
    }

    public static void startTrial() {
        new LicenseManager2().installTrial();
        // Without a reload, the cached bundle keeps the old license and the feature checks miss
        // the new trial.
        reloadLicense( );
    }

    public static void renewLicense() {
        new LicenseManager2().installReactivatedTrial();
        reloadLicense( );
    }

    public static void reloadLicense() {
        setLicenseState( new LicenseManager2().getLicenseBundle() );
    }

    public static boolean isCommunityFlagE() {
        return new LicenseManager2().isLocalLicenseActive();
    }

    // Returns the stored installation date, or now if none can be read.
    public static Instant getInstallationDate()
    {
        try
        {
            EditionPreferencesStore store = new EditionPreferencesStore( Edition.ENTERPRISE );
            // The date is stored as epoch seconds under a key that includes the installation id's
            // full string. A missing key, a parse error or any other exception gives the current
            // instant.
            return Instant.ofEpochSecond( Long.valueOf( Long.parseLong( store.read( "installation-date-" + getInstallationId().toFullString() ) ) ) );
        }
        catch( Exception e )
        {
            return Instant.now();
        }
    }

    public static void storeInstallationDate()
    {
        try
        {
            EditionPreferencesStore store = new EditionPreferencesStore( Edition.ENTERPRISE );
            // Writes the stored date back, or the current time when none is stored, cut from
            // milliseconds to seconds to match the read. For example, 1700000000123 ms is stored
            // as "1700000000". The first call fixes the date, and later calls rewrite the same
            // value.
            store.write( "installation-date-" + getInstallationId().toFullString(), Long.toString( getInstallationDate().toEpochMilli() / 1000 ) );
        }
        catch( IOException e )
        {
            Logger.error( e, "Could not set installation date." );
        }
    }

    // Returns 'true' if the manifest carries the development version.
    public static boolean isDevBuild()
    {
        return DEV_VERSION.equals( AppInfo.getManifest2().getLongVersion() );
    }

    /* ---------------------------------------------------------------- instance access */

    private static final AppInfo INSTANCE = new AppInfo();
    /**
     * Set only after the manifest and properties steps succeed, so an exception there lets a later
     * call retry.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean licenseChecked = false;
    /**
     * Null until the first probe; afterwards the cached result is returned without probing again.
     */
    private static volatile Boolean fileLockingSupported;

    /**
     * The shared instance; every member is static, so calls through it reach the same state.
     */
    public static AppInfo getInstance()
    {
        return INSTANCE;
    }

    /**
     * Reads the build manifest and applies the extra.properties files, once per run.
     */
    public static synchronized void initialize()
    {
        // The method is synchronized, so concurrent callers wait and then return here instead of
        // applying the properties twice.
        if( initialized )
        {
            return;
        }
        getManifest2();
        applyExtraProperties();
        initialized = true;
    }

    /* ---------------------------------------------------------------- names and version */

    public static String getResultsTabName()
    {
        return "the Result tab";
    }

    public static java.util.jar.Attributes getManifestAttributes()
    {
        return getManifest2().getAttributes();
    }

    public static String getVersion()
    {
        return getManifest2().getLongVersion();
    }

    /**
     * Debug mode is asked for with the system property app.debug (any value).
     */
    public static boolean isDebug()
    {
        return System.getProperty( "app.debug" ) != null;
    }

    /**
     * Whether the settings folder supports exclusive file locks; probed once with a lock on a
     * temporary file there.
     */
    public static boolean isFileLockingSupported()
    {
        if( fileLockingSupported == null )
        {
            boolean supported = false;
            try
            {
                java.nio.file.Path dir = AppPaths.getHomeAppDir();
                java.nio.file.Path probe = java.nio.file.Files.createTempFile( dir, "lock", ".probe" );
                try( java.nio.channels.FileChannel channel = java.nio.channels.FileChannel.open( probe,
                        java.nio.file.StandardOpenOption.WRITE ) )
                {
                    java.nio.channels.FileLock lock = channel.tryLock();
                    // tryLock returns null when another program holds an overlapping lock, and
                    // that case counts as unsupported.
                    supported = lock != null;
                    if( lock != null )
                    {
                        lock.release();
                    }
                }
                finally
                {
                    // Runs even when opening or locking fails, so the probe file does not stay in
                    // the settings folder.
                    java.nio.file.Files.deleteIfExists( probe );
                }
            }
            catch( Exception e )
            {
                Logger.warn( e, "File locking is not available" );
            }
            // A failure to create, open or lock the file is cached as false, just like a null
            // lock.
            fileLockingSupported = supported;
        }
        return fileLockingSupported;
    }

    /* ---------------------------------------------------------------- license */

    public static LicenseStatus getStatus()
    {
        return getLicense().getStatus();
    }

    /**
     * The edition whose features apply: the license's edition while its status is valid, else FREE.
     */
    public static Edition getEdition()
    {
        return license.getLicense().getStatus().isActive() ? license.getLicense().getEdition() : Edition.FREE;
    }

    public static boolean isFreeEdition()
    {
        return getLicense().isFree();
    }

    public static boolean isEvaluation()
    {
        return getLicense().isTrialOnly();
    }

    public static boolean isActivated()
    {
        // Any license other than NONE counts, including free and trial ones.
        return !getLicense().isNone();
    }

    /** The community build has a restricted feature set and settings. */
    public static boolean isRestricted()
    {
        return FeatureFlags.ROBO.isEnabled();
    }

    public static boolean isLiteEdition()
    {
        // Also true when the license names a paid edition but its status is inactive, since
        // getEdition then yields FREE.
        return getEdition() == Edition.FREE;
    }

    public static boolean isViewerEdition()
    {
        return getEdition() == Edition.ROBO;
    }

    public static boolean isLicenseChecked()
    {
        return licenseChecked;
    }

    public static void setLicenseChecked( boolean checked )
    {
        // Only stored here; this class never reads it for its own decisions.
        licenseChecked = checked;
    }

    /**
     * A license key is stored but this version cannot read it: it was issued for a newer version.
     */
    public static boolean hasLicenseFromNewerVersion()
    {
        LicenseManager2 manager = new LicenseManager2();
        // True when a local license is active while no stored license is reported.
        return manager.isLocalLicenseActive() && !manager.hasStoredLicense();
    }

    /* ---------------------------------------------------------------- features */

    /** The feature given by its constant name, e.g. "EXPORT_TO_CSV". */
    public static boolean checkAccess( Shell shell, String featureName )
    {
        // AppFeature.valueOf throws IllegalArgumentException for a name that matches no constant,
        // and NullPointerException for null.
        return checkFeature( shell, AppFeature.valueOf( featureName ) );
    }
}
