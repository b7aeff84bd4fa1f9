/*
 * Lazily creates one FreeEditionSingleton on the first getInstance call, which builds the
 * FreeEdition it then hands out, typed as License, to every caller.
 */
package t3.common.edition;

import t3.common.license.License;

public class FreeEditionSingleton {
    private static FreeEditionSingleton instance;
    private final FreeEdition freeEdition;

    private FreeEditionSingleton() {
        freeEdition = new FreeEdition(this);
    }

    public static FreeEditionSingleton getInstance() {
        if (instance == null) {
            instance = new FreeEditionSingleton();
        }
        return instance;
    }
    public License getFreeEdition() {
        return freeEdition;
    }
}
