/*
 * Holds a validity flag and an optional invalid path for a script target. createValid starts with
 * a valid state and no path, and getInvalidPath turns an absent path into an empty string.
 */
package t3.eldanex.gui.scriptjob.model;

import java.util.Optional;

public class InvalidPathState {

    // Field names are looked up by name in ScriptJob.registerConverters.
    public Optional Yj;
    /**
     * Volatile, so a flag set on one thread is seen by readers on other threads.
     */
    private volatile boolean Yk;

    public static InvalidPathState createValid() {
        return new InvalidPathState(true, Optional.empty());
    }

    public InvalidPathState(Boolean valid, Optional invalidPath) {
        // A null Boolean throws NullPointerException when it is unboxed here.
        this.Yk = valid;
        this.Yj = invalidPath;
    }

    public boolean isValid() {
        return Yk;
    }

    public void setValid(Boolean valid) {
        this.Yk = valid;
    }

    public void setInvalidPath(String invalidPath) {
        this.Yj = Optional.ofNullable(invalidPath);
    }

    public String getInvalidPath() {
        return (String) Yj.orElse("");
    }
}
