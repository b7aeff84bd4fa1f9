/*
 * Holds per-capture switches plus an optional override. DataCapture.captureIfEnabled reads only
 * the override, which, when present, decides whether capture runs regardless of the connection's
 * recording settings. All fields are volatile so a value set on one thread is seen by readers on
 * others.
 */
package app.capture;

import java.util.Optional;

public class CaptureFlags {
    private volatile boolean enabled;
    private volatile boolean verbose;
    private volatile boolean readOnly;
    private volatile boolean sorted;
    private volatile boolean hidden;
    /**
     * Empty means no override; setOverride(false) turns capture off even when the connection
     * records updates or deletes.
     */
    private volatile Optional<Boolean> override = Optional.empty();

    /**
     * Sets every field to the values the field defaults already give: all flags false and no
     * override.
     */
    public static CaptureFlags createDefault(){
        CaptureFlags flags = new CaptureFlags();
        flags.setEnabled(false);
        flags.setVerbose(false);
        flags.setSorted(false);
        flags.setHidden(false);
        flags.setReadOnly(false);
        flags.clearOverride();
        return flags;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getVerbose() {
        return verbose;
    }

    public boolean getHidden() {
        return hidden;
    }

    public boolean getSorted() {
        return sorted;
    }

    public Optional<Boolean> getOverride() {
        return override;
    }

    public void setOverride(boolean value) {
        this.override = Optional.of(value);
    }

    public void clearOverride() {
        this.override = Optional.empty();
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
