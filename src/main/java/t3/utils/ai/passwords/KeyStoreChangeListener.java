/*
 * Callback run after a key store reset installs a new encryption manager.
 */
package t3.utils.ai.passwords;

public interface KeyStoreChangeListener {
    void onEvent();
}
