/*
 * Unchecked profiler error that keeps its ProfilerMessage as reason and uses that constant's long
 * text as the exception message.
 */
package t3.eldanex.gui.profiler.model;

public class ProfilerException extends IllegalArgumentException {

    private ProfilerMessage reason;

    public ProfilerException(ProfilerMessage reason) {
        super(reason.getMessage());
        this.reason = reason;
    }

    public ProfilerMessage getReason() {
        return reason;
    }
}
