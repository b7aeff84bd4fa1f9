/*
 * Singleton that records which achievements the user has reached and persists them. initialize
 * loads the saved set, then registers this instance with TelemetryLogger and EventHub. Both kinds
 * of event go through processEvent, which looks the event up in TelemetryEventMap. For a newly
 * reached achievement it adds it, rewrites the whole set as zipped XML and schedules a refresh of
 * the data tabs. The progress set is the only state, and loadProgress replaces it wholesale.
 */
package t3.utils.events;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.quickstart.AchievementType;
import t3.eldanex.gui.quickstart.TelemetryEventMap;
import app.utils.AppPaths;
import app.utils.XStreamFactory;
import t3.utils.telemetry.TelemetryEvent;
import t3.utils.widgets.SwtUtils;
import t3.utils.telemetry.TelemetryListener;
import t3.utils.telemetry.TelemetryLogger;

public enum ProgressTracker implements EventListener, TelemetryListener {

  INSTANCE;

  private final Path progressPath = Paths.get(Objects.requireNonNull(AppPaths.getHomeAppDir()).toString(),
          "progress");
  private final static String fileName = "progress_v1";
  /**
   * A successful load replaces this set instead of refilling it, so a reference taken earlier from
   * getProgress goes stale.
   */
  private Set progress = new HashSet<>();

  public void initialize() {
    loadProgress();

    // Loading comes first so that events arriving right after registration are added to the saved
    // set instead of being wiped by the load.
    TelemetryLogger.INSTANCE.addListener(this);
    EventHub.INSTANCE.setListener(this);
  }

  public void writeProgress() {
    try {
      if (!Files.exists(progressPath)) Files.createDirectories(progressPath);

      try (ZipOutputStream stream = new ZipOutputStream((new BufferedOutputStream
              (Files.newOutputStream(Paths.get(progressPath.toString(), fileName)))))) {
        final XStream xstream = XStreamFactory.createXStream();

        // The entry name and the feature alias must match what loadProgress expects.
        stream.putNextEntry(new ZipEntry("3t.progress"));
        xstream.alias("feature", AchievementType.class);

        //noinspection unchecked
        xstream.toXML(progress, stream);
      }
    } catch (IOException e) {
      Logger.error(e, "Failed to write progress for quickstart tab to file");
    }
  }

  public void loadProgress() {
    // Cleared first, so a missing or unreadable file leaves an empty set.
    progress.clear();
    if (Files.notExists(Paths.get(progressPath.toString(), fileName))) {
      Logger.info("Progress file does not exist: " + progressPath);
      return;
    }

    try (InputStream stream = new BufferedInputStream
            (Files.newInputStream(Paths.get(progressPath.toString(), fileName)))) {
      final XStream xstream = XStreamFactory.createXStream();

      ZipInputStream zipStream = new ZipInputStream(stream);
      ZipEntry entry = zipStream.getNextEntry();
      // Only the first entry is read, and it must carry the name writeProgress uses; otherwise the
      // exception is caught below and logged.
      if (!entry.getName().equals("3t.progress"))
        throw new IllegalStateException();

      // Each alias maps another element name to AchievementType so files using any of these names
      // still deserialize. feature is the name writeProgress writes.
      xstream.alias("t3.eldanex.gui.p.cmyl", AchievementType.class);
      xstream.alias("t3.eldanex.gui.p.wRYW", AchievementType.class);
      xstream.alias("t3.eldanex.gui.p.r2Kw", AchievementType.class);
      xstream.alias("t3.eldanex.gui.p.b", AchievementType.class);
      xstream.alias("feature", AchievementType.class);

      progress = (HashSet) xstream.fromXML(zipStream);

    } catch (Exception e) {
      Logger.error(e, "Failed to load progress (unable to load file)");
    }
  }

  public Set getProgress() {
    return progress;
  }

  @Override
  public void receive(TelemetryEvent event, Document document) {
    processEvent(event);
  }

  @Override
  public void receive(ProgressEvent event) {
    processEvent(event);
  }

  private void processEvent(Enum e) {
    AchievementType achievement = TelemetryEventMap.eventToCategory.get(e);
    // Events with no mapped achievement, or whose achievement is already recorded, cause no write
    // and no refresh.
    if (achievement != null && !progress.contains(achievement)) {
      progress.add(achievement);
      writeProgress();
      // events arrive on worker threads (a connect's among them); the tabs are refreshed on the display thread
      SwtUtils.asyncExecOnDisplay(AppWindow.getInstance()::refreshDataTabs);
    }
  }

}
