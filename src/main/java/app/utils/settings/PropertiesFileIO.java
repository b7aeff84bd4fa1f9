/*
 * Saves and loads an AppProperties map as XML inside a zip file. save writes a single named entry.
 * load looks for one of four entry names in a fixed order and parses the first one it finds with
 * XStream, with ResilientMapConverter registered.
 */
package app.utils.settings;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import app.utils.ResilientMapConverter;
import app.utils.XStreamFactory;

final class PropertiesFileIO {

  /**
   * Only the static helpers are meant to be used, and any instantiation fails.
   */
  private PropertiesFileIO() {
    throw new RuntimeException("This class is not meant to be instantiated");
  }

  static void save(AppProperties props, Path pathToPropertyFile) throws IOException {
    // newOutputStream with no options creates or truncates the target, so the previous file is
    // gone as soon as saving starts.
    try (ZipOutputStream stream = new ZipOutputStream(
        new BufferedOutputStream(Files.newOutputStream(pathToPropertyFile)))) {
      stream.putNextEntry(new ZipEntry("Studio3T.properties"));
      IOUtils.write(serialize(props), stream, StandardCharsets.UTF_8);
    }
  }

  static String serialize(AppProperties props) {
    return XStreamFactory.toXml(props.toMap());
  }

  static Map load(Path pathToProperties) throws IOException {
    File file = pathToProperties.toFile();
    if (!file.exists()) {
      // A missing file is not treated as an error, and the caller gets an empty, immutable map.
      Logger.warn("Missing file to load: " + file.getName() + ". Skipping this step.");
      return Collections.emptyMap();
    }

    try (ZipFile zipFile = new ZipFile(file)) {
      // older entry names are tried before the current one
      ZipEntry entry = zipFile.getEntry("3T.mongochef-enterprise.properties");
      if (entry == null) {
        entry = zipFile.getEntry("3T.mongochef-pro.properties");
      }
      if (entry == null) {
        entry = zipFile.getEntry("3T.data-man-mongodb.properties");
      }
      if (entry == null) {
        entry = zipFile.getEntry("Studio3T.properties");
      }
      // A zip containing none of the four names is rejected instead of being read as empty.
      if (entry == null) {
        throw new IllegalStateException("No property zip entries found");
      }

      try (InputStream input = zipFile.getInputStream(entry)) {
        String xml = IOUtils.toString(input, StandardCharsets.UTF_8);
        return parse(xml);
      }
    }
  }

  static Map parse(String xml) {
    XStream xstream = XStreamFactory.createXStream();
    // The converter is registered on a fresh XStream on every call, so parse keeps no state
    // between calls.
    ResilientMapConverter.register(xstream);
    return (Map) xstream.fromXML(xml);
  }
}
