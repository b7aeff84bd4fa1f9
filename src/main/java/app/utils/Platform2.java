/*
 * Detects the operating system once from the os.name property and caches it with a version from
 * the osversion helpers. The static checks then answer from that cache. get() runs the detection,
 * so getFullName and the version checks see null or false until something calls get or an
 * is-method.
 */
package app.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.pmw.tinylog.Logger;

import t3.utils.osversion.LinuxVersion;
import t3.utils.osversion.MacOsVersion;
import t3.utils.osversion.OsVersion;
import t3.utils.osversion.WindowsVersion;

public enum Platform2
{
    WINDOWS,
    MAC,
    LINUX,
    OTHER;

    /**
     * These three fields are filled together by the first call to get().
     */
    private static Platform2 operatingSystem;
    private static String osFullName;
    private static OsVersion osVersion;

    public static Platform2 get()
    {
        if( operatingSystem == null )
        {
            // A missing os.name property gives "generic", which becomes OTHER.
            osFullName = System.getProperty("os.name", "generic").toLowerCase();

            // Mac is tested first because "darwin" contains "win" and would otherwise match
            // WINDOWS.
            if( osFullName.contains( "mac" ) || osFullName.contains( "darwin" ) )
            {
                operatingSystem = MAC;
            }
            else if( osFullName.contains( "win" ) )
            {
                operatingSystem = WINDOWS;
            }
            else if( osFullName.contains( "nux" ) )
            {
                operatingSystem = LINUX;
            }
            else
            {
                operatingSystem = OTHER;
            }
			determineOSVersion();
        }
        return operatingSystem;
    }

    /**
     * Detect an M1 processor
     */
    public static boolean isArmMacOs() {
        // os.arch "aarch64" on a Mac; isAarch64 makes the same test without the platform check.
        return isMac() &&
           System.getProperty( "os.arch" ).equals( "aarch64" );
    }

    /**
     * Every constant returns the same detected version, since the field is static.
     */
    public OsVersion getVersion() {
    	return osVersion;
	}

    public static boolean isWindows()
    {
        return WINDOWS.equals( get() );
    }

    public static boolean isMac()
    {
        return MAC.equals( get() );
    }

    public static boolean isAarch64()
    {
        return System.getProperty( "os.arch" ).equals( "aarch64" );
    }

    public static boolean isLinux()
    {
        return LINUX.equals( get() );
    }

    public static boolean isOther()
    {
        return OTHER.equals( get() );
    }

    public static String getFullName()
    {
        // Null until get() has run, and always lower case after that.
        return osFullName;
    }

    public static String getComputerName()
    {
        // Reads an environment variable, so it returns null when the variable is not set.
        return System.getenv( isWindows() ? "COMPUTERNAME" : "HOSTNAME" );
    }

	private static void determineOSVersion() {
		final String currentVersion = System.getProperty( "os.version" );
		if (LINUX.equals( operatingSystem ) ) {
			// On Linux and Mac, the version is asked from a process first, and the os.version
			// string is used only when that gives UNKNOWN.
			osVersion = LinuxVersion.getVersionFromProcess();
			if ( LinuxVersion.UNKNOWN.equals( osVersion ) ) {
				osVersion = LinuxVersion.fromOSVersionString( currentVersion );
			}
		}
		else if ( MAC.equals( operatingSystem ) ) {
			osVersion = MacOsVersion.getVersionFromProcess();
			if ( MacOsVersion.UNKNOWN.equals( osVersion ) ) {
				osVersion = MacOsVersion.fromOSVersionString( currentVersion );
			}
		}
		else if ( WINDOWS.equals( operatingSystem ) ) {
			osVersion = WindowsVersion.fromOSVersionString( currentVersion, osFullName );
		}
		else {
			// osVersion stays null here, and getOSInfoText handles that case only for OTHER.
			Logger.warn("OS name is not known. OS Version is : " + currentVersion);
		}
		Logger.info( "Detected OS: " + getOSInfoText() );
	}

	public static String getOSInfoText() {
		if( isOther() ) {
			return "Unknown OS with version: " + ( osVersion == null ? "unknown" : osVersion.getVersionName() );
		} else {
			return osVersion.getOSInfo();
		}
	}

	/**
	 * This check and the ones below return false before detection or when the detected version
	 * belongs to another platform's type.
	 */
	public static boolean isUbuntu20_04() {
		if (osVersion instanceof LinuxVersion) {
			return LinuxVersion.UBUNTU20_04.equals(osVersion);
		}
		return false;
	}

    public static boolean isUbuntu22_04() {
		if (osVersion instanceof LinuxVersion) {
			return LinuxVersion.UBUNTU22_04.equals(osVersion);
		}
		return false;
	}

    /**
     * Checks if the session is running on Wayland.
     * 
     * @return true if the session type contains "wayland", false otherwise
     */
    public static boolean isUbuntuWayland() {
        String windowingSystem = System.getenv("XDG_SESSION_TYPE");
        
        if (windowingSystem == null) {
            // Try running the command directly if environment variable is not available
            try {
                // Fallback asking a shell for the variable. readLine may yield null or an empty
                // line, and both make the result false.
                String[] command = {"sh", "-c", "echo $XDG_SESSION_TYPE"};
                Process process = Runtime.getRuntime().exec(command);
                BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
                windowingSystem = reader.readLine();
            } catch (IOException e) {
				Logger.warn(e, "Cannot run run command to get Ubuntu windowing system");
            }
        }
        
        // Only the session type is checked, so any Linux desktop that reports wayland returns
        // true.
        return (windowingSystem != null && windowingSystem.contains("wayland"));
    }

     public static boolean isMacOsMonterey() {
		if (osVersion instanceof MacOsVersion) {
			return MacOsVersion.MONTEREY.equals(osVersion);
		}
		return false;
	}

	public static boolean isMacOsVentura() {
		if (osVersion instanceof MacOsVersion) {
			return MacOsVersion.VENTURA.equals(osVersion);
		}
		return false;
	}

	public static boolean isMacOsSonoma() {
		if (osVersion instanceof MacOsVersion) {
			return MacOsVersion.SONOMA.equals(osVersion);
		}
		return false;
	}

	public static boolean isMacCatalinaOrEarlier() {
		if ( osVersion instanceof MacOsVersion ) {
			// UNKNOWN counts as earlier, so a Mac version that cannot be identified takes this
			// branch.
			return MacOsVersion.CATALINA.equals( osVersion ) ||
					MacOsVersion.MOJAVE.equals( osVersion ) ||
					MacOsVersion.HIGH_SIERRA.equals( osVersion ) ||
					MacOsVersion.SIERRA.equals( osVersion ) ||
					MacOsVersion.UNKNOWN.equals( osVersion );
		}
		return false;
	}
}
