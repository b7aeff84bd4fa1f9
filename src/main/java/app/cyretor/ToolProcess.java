package app.cyretor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * A running MongoDB tool or shell process. Its standard error is merged into its input stream.
 */
public class ToolProcess {

    private final Process process;
    private final List<String> command;
    private final String toolPath;
    /** When the process was started (it is wrapped right after it starts). */
    private final long startTime = System.currentTimeMillis();

    ToolProcess(Process process, List<String> command, String toolPath) {
        this.process = process;
        // A read-only view of the given list.
        this.command = Collections.unmodifiableList(command);
        this.toolPath = toolPath;
    }

    /**
     * The listener runs once the process has ended (at once if it has ended already).
     */
    public void addTerminationListener(Runnable listener) {
        // thenRun calls the listener on the thread that completes onExit, or on the caller's
        // thread if the process has already ended.
        process.onExit().thenRun(listener);
    }

    public boolean isRunning() {
        return process.isAlive();
    }

    public void terminate() {
        // Asks the process to end; whether it does is up to the platform. forceStop kills it.
        process.destroy();
    }

    public void forceStop() {
        process.destroyForcibly();
    }

    public String getToolPath() {
        return toolPath;
    }

    public List<String> getCommand() {
        return command;
    }

    /**
     * Milliseconds since the process was started.
     */
    public long getElapsedTime() {
        // Wall-clock time, so it jumps if the system clock is changed.
        return System.currentTimeMillis() - startTime;
    }

    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public OutputStream getOutputStream() {
        return process.getOutputStream();
    }
}
