package app.utils;

/**
 * The state of closing tabs with unsaved changes, as filled in by the unsaved-changes prompts:
 * {@code useSsl} is set when the user cancelled (or saving failed), {@code autoConnect} when the
 * user chose to discard all; {@code verbose}/{@code retryCount} describe closing several tabs.
 * (These are the fields of {@link StartupSettings}, which the prompts take.)
 */
public class CloseRequest extends StartupSettings {

    /** True when the user cancelled closing (or a save failed). */
    public boolean isCancelled() {
        return useSsl;
    }

    /** True when the user chose to discard all unsaved changes. */
    public boolean isDiscardAll() {
        return autoConnect;
    }
}
