package app.utils;

/**
 * Operating system checks under the name some views use; see {@link Platform} (answers come
 * from {@link Platform2}).
 */
public final class PlatformInfo extends Platform {

    private PlatformInfo() {
    }
}
