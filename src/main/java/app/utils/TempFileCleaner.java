/*
 * Erases leftover files in the JVM temp directory whose names start with "s3t-" and end with
 * ".key", shredding each one before deleting it. Only the top level of the directory is searched.
 * Each failure is logged as a warning and does not stop the other files, and the total time taken
 * is logged at the end.
 */
package app.utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.time.StopWatch;
import org.pmw.tinylog.Logger;

public class TempFileCleaner {
  public static void eraseTempFiles() {
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    try (Stream<Path> paths = Files.find(Paths.get(System.getProperty("java.io.tmpdir")), 1,
      (path, attributes) -> attributes.isRegularFile())
    ) {
      // Quoting both parts makes "-" and "." literal: "s3t-abc.key" matches, while
      // "s3t-abc.key.bak" and "xs3t-abc.key" do not.
      String pattern = "^" + Pattern.quote("s3t-") + ".*" + Pattern.quote(".key") + "$";

      // Collecting the matches into an array first means the files are deleted after the directory
      // listing is complete.
      for (Object _path : paths
        .filter(path -> path.toFile().getName().matches(pattern))
        .toArray()) {
        try {
          Path path = (Path) _path;
          try {
            NameSanitizer.shredFile(path);
          } catch (Exception eRename) {
            Logger.warn(eRename, "Could not erase temp file '" + path.toString() + "'");
          }
          // The delete is still tried when shredding failed, so a file that cannot be shredded is
          // removed anyway when the delete succeeds.
          Files.delete(path);
        } catch (Exception e) {
          Logger.warn(e, "Error while erasing temp file '" + _path + "'");
        }
      }

    } catch (Exception e) {
      Logger.warn(e, "Error while erasing temp files.");
    }
    stopWatch.stop();
    Logger.info("Erasing temp files took " + stopWatch.getTime(TimeUnit.MILLISECONDS) + " ms");
  }
}
