/*
 * Destination for banner notifications: implementations supply show, dismiss and contains, keyed
 * by Messages. The default helpers build a Notification through BannerBuilder with HINT or WARNING
 * level, or with no level set for info, each with a persistent variant, and pass it to show.
 * Listener registration and refresh default to doing nothing, so implementations that do not
 * support them can leave them out.
 */
package t3.eldanex.gui.banner;

import java.util.function.Consumer;

public interface NotificationSink {

    void dismiss(Messages result);

    boolean contains(Messages result);

    default void info(Messages result, String message) {
        show(new BannerBuilder(result, message)
                .build());
    }

    default void persistentInfo(Messages result, String message) {
        show(new BannerBuilder(result, message)
                .setPersistent()
                .build());
    }

    default void hint(Messages result, String message) {
        show(new BannerBuilder(result, message)
                .setAction(NotificationLevel.HINT)
                .build());
    }

    default void persistentHint(Messages result, String message) {
        show(new BannerBuilder(result, message)
                .setAction(NotificationLevel.HINT)
                .setPersistent()
                .build());
    }

    default void warning(Messages result, String message) {
        show(new BannerBuilder(result, message)
                .setAction(NotificationLevel.WARNING)
                .build());
    }

    default void persistentWarning(Messages result, String message) {
        show(new BannerBuilder(result, message)
                .setAction(NotificationLevel.WARNING)
                .setPersistent()
                .build());
    }

    void show(Notification notice);

    default void addListener(Consumer<Notification> listener) {
    }

    default void removeListener(Consumer<Notification> listener) {
    }

    default void refresh() {
    }
}
