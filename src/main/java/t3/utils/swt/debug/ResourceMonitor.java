package t3.utils.swt.debug;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

/**
 * Debug aid: creates the display with resource tracking on, so the native resources (colors,
 * fonts, images, GCs ...) that are allocated and not yet disposed can be listed, together with the
 * place in the application's code that allocated them.
 */
public final class ResourceMonitor {
	private final Display display;
	private Shell monitorShell;
	private Set<String> prefixes = Set.of();

	public ResourceMonitor() {
		DeviceData data = new DeviceData();
		// Tracking must be on when the Display is created. Without it, objects in the device data
		// stays null and the monitor lists nothing.
		data.tracking = true;
		// The creating thread becomes this display's UI thread.
		display = new Display(data);
	}

	public Display getDisplay() {
		return display;
	}

	/**
	 * Opens a window listing the live resources by kind and allocation site.
	 *
	 * @param parent   Parent shell of the window.
	 * @param prefixes Package prefixes; the first stack frame in one of them names the allocation
	 *                 site.
	 */
	public void showMonitor(Shell parent, Set<String> prefixes) {
		// Replaced even when the window is already open; the next refresh uses the new prefixes.
		this.prefixes = prefixes;
		if (monitorShell != null && !monitorShell.isDisposed()) {
			monitorShell.setActive();
			return;
		}
		monitorShell = new Shell(parent, SWT.SHELL_TRIM);
		monitorShell.setText("SWT native resources");
		monitorShell.setLayout(new GridLayout(1, false));

		Table table = new Table(monitorShell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (String title : new String[] { "Count", "Resource", "Allocated at" }) {
			new TableColumn(table, SWT.NONE).setText(title);
		}

		Button refresh = new Button(monitorShell, SWT.PUSH);
		refresh.setText("Refresh");
		// The table is filled only on opening and on Refresh, never updated by itself.
		refresh.addListener(SWT.Selection, e -> fill(table));

		fill(table);
		monitorShell.setSize(800, 500);
		monitorShell.open();
	}

	private void fill(Table table) {
		table.removeAll();
		for (Map.Entry<String, Integer> entry : countResources().entrySet()) {
			// The key always holds a tab, so key[1] exists. Limit 2 keeps any later tab inside the
			// site text.
			String[] key = entry.getKey().split("\t", 2);
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { String.valueOf(entry.getValue()), key[0], key[1] });
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}

	/**
	 * @return Number of live resources per "kind TAB allocation site", sorted by that key.
	 */
	private Map<String, Integer> countResources() {
		Map<String, Integer> counts = new TreeMap<>();
		// The device data of a disposed display cannot be read, so an empty map is returned.
		if (display.isDisposed()) {
			return counts;
		}
		DeviceData data = display.getDeviceData();
		if (data.objects == null) {
			return counts;
		}
		for (int i = 0; i < data.objects.length; i++) {
			Object resource = data.objects[i];
			// Slots of resources that have been disposed are null.
			if (resource == null) {
				continue;
			}
			// errors runs parallel to objects; a missing entry gives an empty site.
			Error allocation = data.errors != null && i < data.errors.length ? data.errors[i] : null;
			String key = resource.getClass().getSimpleName() + "\t" + allocationSite(allocation);
			// Counts per kind and site. E.g. two Colors allocated from the same frame give one row
			// with count 2.
			counts.merge(key, 1, Integer::sum);
		}
		return counts;
	}

	private String allocationSite(Error allocation) {
		if (allocation == null) {
			return "";
		}
		for (StackTraceElement frame : allocation.getStackTrace()) {
			for (String prefix : prefixes) {
				if (frame.getClassName().startsWith(prefix)) {
					return frame.toString();
				}
			}
		}
		// No frame matched a prefix, so the outermost frame is used.
		StackTraceElement[] frames = allocation.getStackTrace();
		return frames.length > 0 ? frames[frames.length - 1].toString() : "";
	}

	/**
	 * Logs the resources that are still allocated.
	 */
	public void writeReport() {
		Map<String, Integer> counts = countResources();
		int total = counts.values().stream().mapToInt(Integer::intValue).sum();
		Logger.info("SWT native resources still allocated: {}", total);
		counts.forEach((key, count) -> Logger.info("{} x {}", count, key.replace('\t', ' ')));
	}

	/**
	 * Closes the monitor window, if it is open.
	 */
	public void closeMonitor() {
		if (monitorShell != null && !monitorShell.isDisposed()) {
			monitorShell.dispose();
		}
		// Reset even when the window was already disposed, so the next showMonitor builds a new
		// one.
		monitorShell = null;
	}
}
