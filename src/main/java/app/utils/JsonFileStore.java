/*
 * Persists a settings map as XStream XML inside one named entry of a zip file, and reads it back
 * from the same entry. save reports failure by logging and returning false, and load by logging
 * and returning null; neither throws. getInstance lazily builds one shared store whose entry name
 * is "3t.settings".
 */
package app.utils;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

/** Save and load settings as XML in a zip file */
public class JsonFileStore {

	/**
	 * save and load must use the same charset; changing it would make existing files unreadable.
	 */
	private final Charset charset = StandardCharsets.UTF_16;
	private final XStream xstream = XStreamFactory.createXStream();
	private final String entryName;

	public JsonFileStore(String entryName) {
		this.entryName = entryName;
	}
	private static JsonFileStore instance = null;
	public static JsonFileStore getInstance() {
        if (instance == null) instance = new JsonFileStore("3t.settings");
        return instance;
	}

	public boolean save(Path file, Map settings) {
		// Resources close in reverse order, so the writer closes first and flushes the buffered
		// XML before the zip stream finishes the entry.
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(file)));
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(zipOutputStream, charset))) {
			// The entry must be opened before any XML reaches the writer, or the data has no entry
			// to land in.
			zipOutputStream.putNextEntry(new ZipEntry(entryName));
			xstream.toXML(settings, writer);
			return true;
		} catch (Exception e) {
			Logger.error("Could not write settings to file " + file);
			Logger.error(e);
			return false;
		}
	}

	public Map load(Path file) {
		// A missing file returns null without logging, the same result as a failed read.
		if (!Files.exists(file)) return null;
		try (ZipFile zipFile = new ZipFile(file.toFile());
				BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipFile.getEntry(entryName)), charset))) {
			// The cast checks only for Map. An XML root of another type throws ClassCastException,
			// which the catch below handles.
			return (Map) xstream.fromXML(reader);
		} catch (Exception e) {
			Logger.error("Could not read settings from " + file);
			Logger.error(e);
		}
		return null;
	}

}
