/*
 * Shows a file or folder in the platform's file manager. prepareOpen resolves a fallback folder up
 * front, so a path without a usable parent fails with IOException before anything runs. It then
 * returns a Runnable that picks a command for macOS, for Windows, or for Linux with nautilus on
 * the PATH. When no command fits or starting it throws, the fallback folder is opened with
 * Program.launch; open builds that Runnable and runs it at once.
 */
package t3.utils.widgets;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;

public class FileExplorer {

    public static void open(final Path path) throws Exception {
        prepareOpen(path).run();
    }

    public static Runnable prepareOpen(final Path path) throws Exception {
        String fallback = parentDirectory(path).toString();

        return () -> {
            Logger.debug("Opening in file explorer: {0}", path);
            final String[] cmd;
            if (Platform2.isMac()) {
                // The -R flag tells Finder to reveal the file
                cmd = new String[]{"open", "-R", path.toAbsolutePath().toString()};
            } else if (Platform2.isWindows()) {
                cmd = new String[]{"explorer.exe", "/select,", "\"" + path.toAbsolutePath().toString() + "\""};
            } else if (Platform2.isLinux() && hasNautilus()) {
                cmd = new String[]{"nautilus",
                        path.isAbsolute() ? path.toString() : path.toAbsolutePath().toString()
                };
            } else {
                cmd = null;
            }

            if (cmd != null) {
                try {
                    if (cmd.length == 1) {
                        Runtime.getRuntime().exec(cmd[0]);
                    } else {
                        Runtime.getRuntime().exec(cmd);
                    }
                } catch (Exception e) {
                    Program.launch(fallback);
                }
            } else {
                // Opens the containing folder
                Program.launch(fallback);
            }
        };
    }

    private static Path parentDirectory(Path path) throws IOException {
        final Path pathPath;
        // A directory is used as is. Anything else, including a path that does not exist, falls
        // back to its normalized parent; a bare name such as "a.txt" or a root has none and
        // triggers the IOException.
        if (path.toFile().isDirectory() && !path.toFile().isFile()) {
            pathPath = path;
        } else {
            pathPath = path.normalize().getParent();
        }
        if (pathPath == null) {
            throw new IOException("Failed to open the file location.");
        }
        return pathPath;
    }

    private static boolean hasNautilus() {
        // Splits PATH on the platform separator and checks whether any entry holds something named
        // nautilus.
        return Stream.of(System.getenv("PATH").split(Pattern.quote(File.pathSeparator)))
                .map(Paths::get)
                .anyMatch(path -> Files.exists(path.resolve("nautilus")));
    }
}
