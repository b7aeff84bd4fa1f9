/*
 * Stand-in for the installer's update checker (com.install4j.api.update.UpdateChecker), which is
 * not served. It reads the updates file at the URL (<updateDescriptor> with one <entry newVersion=
 * archive= singleBundle=> per update) and offers the entries newer than the running version, the
 * compiler variable sys.version (see Variables). It downloads nothing, so no update is ever
 * scheduled.
 */
package com.install4j.api.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.Variables;

public class UpdateChecker {

	private UpdateChecker() {
	}

	/** The updates the file at this URL lists newer than the running version, the newest last. */
	public static UpdateDescriptor getUpdateDescriptor(String url, ApplicationDisplayMode mode) throws UserCanceledException, IOException {
		String running = Variables.getCompilerVariable("sys.version");
		List<UpdateDescriptorEntry> newer = new ArrayList<>();
		try (InputStream in = URI.create(url).toURL().openStream()) {
			NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("entry");
			for (int i = 0; i < entries.getLength(); i++) {
				Element entry = (Element) entries.item(i);
				String version = entry.getAttribute("newVersion");
				if (compare(version, running) > 0) {
					newer.add(new UpdateDescriptorEntry(version, Boolean.parseBoolean(entry.getAttribute("archive")),
							Boolean.parseBoolean(entry.getAttribute("singleBundle")), false));
				}
			}
		} catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
			throw new IOException("Unreadable updates file " + url, e);
		}
		newer.sort(Comparator.comparing(UpdateDescriptorEntry::getNewVersion, UpdateChecker::compare));
		return new UpdateDescriptor(newer);
	}

	/** Dotted versions compared number by number: 2025.10.0 is newer than 2025.9.1. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static boolean isUpdateScheduled() {
		return false;
	}

	/** Nothing is scheduled, so there is nothing to execute. */
	public static void executeScheduledUpdate(List<?> updateDescriptorEntries, boolean cleanupAutomatically, Runnable callbackOnExit) {
	}
}
