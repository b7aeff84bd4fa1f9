package t3.utils.osversion;

/**
 * Common view of a detected operating system version; the version text is whatever input the last
 * detection stored.
 */
public interface OsVersion {
    /**
     * @return the version name, like "Sonoma" for MacOS or "11" for Windows 11
     */
    String getVersionName();

    /**
     * OS name together with the version name, like "Windows 11" or "MacOS Sonoma";
     * for an unknown version only its description
     */
    String getOSInfo();

    /**
     * Original version string the version was detected from, like 10.12.6 for MacOS Sierra
     * */
    String getVersionText();
}
