/*
 * Builds the list of stores for an edition in a fixed order: the edition preferences store first,
 * then file stores at the settings and user cache locations, then extra file locations that depend
 * on the operating system. The list is returned as built, so callers see exactly this order.
 */
package t3.common.cache.store;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

import t3.common.cache.store.mac.LogFileLocator;
import t3.common.cache.store.mac.MacSupportLocator;
import t3.common.storage.paths.GuidHashedLocation;
import t3.common.storage.paths.LocalAppDataLocation;
import t3.common.storage.paths.Md5HashedLocation;
import t3.common.storage.paths.PublicDirLocation;
import t3.common.storage.paths.TempFileLocation;
import app.utils.Edition;

public final class StoreFactory {

    private StoreFactory() {
        // static
    }

    public static List createStores(Edition edition) {
        // The capacity of 2 is only a sizing hint; the list grows to three stores on most systems,
        // eight on Windows and five on macOS.
        List stores = new ArrayList<>(2);

        stores.add(new EditionPreferencesStore(edition));

        // settings.dat under the app directory
        stores.add(new FileStore(new SettingsFileLocator()));

        // User .cache folder
        stores.add(new FileStore(new UserCacheLocator()));

        // Only Windows and macOS add locations; every other system keeps just the first three
        // stores.
        if (SystemUtils.IS_OS_WINDOWS) {

            stores.add(new FileStore(new LocalAppDataLocation()));

            stores.add(new FileStore(new GuidHashedLocation()));

            stores.add(new FileStore(new TempFileLocation()));

            stores.add(new FileStore(new Md5HashedLocation()));

            stores.add(new FileStore(new PublicDirLocation()));

        } else if (SystemUtils.IS_OS_MAC_OSX) {
            stores.add(new FileStore(new MacSupportLocator()));

            stores.add(new FileStore(new LogFileLocator()));
        }

        return stores;
    }
}
