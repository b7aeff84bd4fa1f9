package t3.utils.osversion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Runs an external command synchronously and collects its standard output line by line.
 */
public class ProcessRunner {

    private ProcessRunner() {
    }

    /**
     * Run a command with the ProcessBuilder and return a list of strings with the output of the command
     *
     * @param command the command to run
     * @return a list of strings with the output of the command, an empty unmodifiable list for a null or empty command
     * @throws IOException          if an I/O error occurs
     * @throws InterruptedException if the current thread is interrupted by another thread while it is waiting
     */
    public static List<String> runCommand(List<String> command) throws IOException, InterruptedException {
        if (command == null || command.isEmpty()) {
            Logger.warn("Invalid argument to execute in process");
            return Collections.emptyList();
        }

        Logger.debug("Running command: " + command);
        Instant start = Instant.now();

        // Standard error is not read, so a command that writes a lot to it can block before
        // exiting.
        Process process = new ProcessBuilder(command.toArray(new String[0])).start();

        List<String> result = new ArrayList<>();
        // Output is read to the end before waiting, so the process cannot stall on a full output
        // pipe.
        try (var reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                result.add(line);
            }
        }

        // The exit code is ignored, so a failing command returns whatever output it printed.
        process.waitFor();

        Duration timeElapsed = Duration.between(start, Instant.now());
        // Runs of 5 seconds or more are only logged; there is no timeout, and the call waits for
        // the process to end.
        if (timeElapsed.getSeconds() >= 5) {
            Logger.warn(String.format("%s: command took very long to run: %d milliseconds", String.join(" ", command), timeElapsed.toMillis()));
        }

        return result;
    }
}
