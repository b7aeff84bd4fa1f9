package app.utils;

/**
 * Operating system checks under the short name some views use; all answers come from
 * {@link Platform2}.
 */
public class Platform {

    protected Platform() {
    }

    public static Platform2 get() {
        return Platform2.get();
    }

    public static boolean isWindows() {
        return Platform2.isWindows();
    }

    public static boolean isMac() {
        return Platform2.isMac();
    }

    public static boolean isLinux() {
        return Platform2.isLinux();
    }

    public static boolean isOther() {
        return Platform2.isOther();
    }

    public static boolean isAarch64() {
        return Platform2.isAarch64();
    }

    public static boolean isArmMacOs() {
        return Platform2.isArmMacOs();
    }

    public static String getFullName() {
        return Platform2.getFullName();
    }
}
