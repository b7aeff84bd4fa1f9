package app.task2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.task.ui.ScheduleDialog;
import app.utils.export.ExportJob;
import app.utils.export.ExportOptions;
import app.utils.export.FileContentSource;
import app.utils.settings.AppProperties;
import app.utils.state.StateManager;
import app.utils.XStreamFactory;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.task.ExportItem;
import t3.utils.export.task.ExportUnitFactory;
import t3.utils.gui.theming.ThemeSettings;

/** Saved tasks: the task file and the schedules the scheduler matches each minute against. */
class SavedTasksTest {
	/**
	 * A fixed zone keeps the matches independent of the machine's zone.
	 */
	static final ZoneId ZONE = ZoneId.of("Europe/Berlin");

	@BeforeAll
	static void memoryState() {
		StateManager.initialize();
	}

	@Test
	void exportTaskWithScheduleSurvivesItsTaskFile() throws Exception {
		ExportItem unit = ExportUnitFactory.create(new WholeCollectionSource(UUID.randomUUID(), "shop", "orders"), ExportFormat.JSON);
		unit.setTarget(new ExportDestination(FileContentSource.fromPath(Path.of("/tmp/orders.json"))));
		ExportTask task = ExportTask.create("nightly orders", new ExportJob(new ExportOptions(), List.of(unit)));
		// The arguments after the frequency are a "*", the weekdays, the hour and the minute, so
		// this schedule runs daily at 02:15.
		task.setSchedule(new RecurringTask(ZONE, ScheduleFrequency.DAILY, "*", "*", "2", "15", null, null, null, null));

		// the task file as the task manager writes it: the task's map as XML in a zip entry
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(file)) {
			zos.putNextEntry(new ZipEntry("3t.task"));
			XStreamFactory.createXStream().toXML(task.toMap(), zos);
		}
		Task loaded = TaskManager.getInstance().loadTask(new ByteArrayInputStream(file.toByteArray()), Path.of("task"));

		ExportTask export = (ExportTask) loaded;
		assertEquals("nightly orders", export.getName());
		assertEquals(task.getId(), export.getId());
		ExportItem loadedUnit = export.getExportJob().getExportUnits().get(0);
		assertEquals("orders", loadedUnit.getSource().getCollectionName());
		assertEquals(Path.of("/tmp/orders.json"), ((FileContentSource) loadedUnit.getTarget().getContainer()).getPath());
		// 2026-12-14 02:15 in Berlin is the daily 02:15.
		assertTrue(export.getSchedule().matchesInstant(ZonedDateTime.of(2026, 12, 14, 2, 15, 0, 0, ZONE).toInstant()));
	}

	@Test
	void weeklyScheduleMatchesItsDaysAndTimeOnly() {
		// as the weekly row of the schedule dialog builds it: Monday and Wednesday, 09:30
		TaskSchedule weekly = new RecurringTask(ZONE, ScheduleFrequency.WEEKLY, "*", "1,3", "9", "30", null, null, null, null);
		assertTrue(weekly.matchesInstant(ZonedDateTime.of(2026, 12, 14, 9, 30, 0, 0, ZONE).toInstant()));
		assertTrue(weekly.matchesInstant(ZonedDateTime.of(2026, 12, 16, 9, 30, 0, 0, ZONE).toInstant()));
		assertFalse(weekly.matchesInstant(ZonedDateTime.of(2026, 12, 15, 9, 30, 0, 0, ZONE).toInstant()));
		assertFalse(weekly.matchesInstant(ZonedDateTime.of(2026, 12, 14, 9, 31, 0, 0, ZONE).toInstant()));
		// the same minute in another zone is another time
		assertFalse(weekly.matchesInstant(ZonedDateTime.of(2026, 12, 14, 9, 30, 0, 0, ZoneId.of("UTC")).toInstant()));
	}

	@Test
	void intervalScheduleCountsFromItsStart() {
		ZonedDateTime start = ZonedDateTime.of(2026, 12, 14, 10, 0, 0, 0, ZONE);
		// Counting every 2 hours from 10:00 matches 10:00 and 14:00, but not 13:00 or the 08:00
		// before the start.
		TaskSchedule everyTwoHours = new RecurringTask(ZONE, ScheduleFrequency.EVERY, "*", "*", "*/2", "*", start, null, null, null);
		assertTrue(everyTwoHours.matchesInstant(start.toInstant()));
		assertTrue(everyTwoHours.matchesInstant(start.plusHours(4).toInstant()));
		assertFalse(everyTwoHours.matchesInstant(start.plusHours(3).toInstant()));
		assertFalse(everyTwoHours.matchesInstant(start.minusHours(2).toInstant()));
	}

	@Test
	void dailyScheduleSetBackToMidnightStartsAtMidnight() {
		Display display = Display.getDefault();
		ThemeSettings.instance.setTheme(AppProperties.getInstance().getTheme());
		ThemeSettings.instance.applyTheme(display);
		Shell shell = new Shell(display);
		try {
			ZoneId zone = ZoneId.systemDefault();
			ScheduleDialog dialog = new ScheduleDialog(shell, new RecurringTask(zone, ScheduleFrequency.DAILY, "*", "*", "0", "0",
					ZonedDateTime.of(2026, 12, 14, 0, 0, 0, 0, zone), null, null, null));
			dialog.create();
			// the daily row's start time: the user picks 10:00, the summary refreshes, then back to 00:00
			DateTime startTime = timePicker(dialog.getShell());
			// The picker moves away first, so the return to 00:00 is a change the listener sees.
			startTime.setTime(10, 0, 0);
			startTime.notifyListeners(SWT.Selection, new Event());
			startTime.setTime(0, 0, 0);
			startTime.notifyListeners(SWT.Selection, new Event());

			ZonedDateTime start = ((RecurringTask) dialog.getSchedule()).getStartsFrom();
			// Seconds and nanoseconds are dropped, so only date, hour and minute are compared.
			assertEquals(ZonedDateTime.of(2026, 12, 14, 0, 0, 0, 0, zone), start.withSecond(0).withNano(0));
		} finally {
			shell.dispose();
		}
	}

	/** The first time picker of the panel the daily row builds. */
	static DateTime timePicker(Control control) {
		if (control instanceof Composite) {
			boolean daily = control.getData() != null && control.getData().getClass().getSimpleName().equals("DailyScheduleRow");
			for (Control c : ((Composite) control).getChildren()) {
				DateTime found = daily ? firstTime(c) : timePicker(c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static DateTime firstTime(Control control) {
		// The SWT.TIME style bit tells time pickers from date pickers.
		if (control instanceof DateTime && (control.getStyle() & SWT.TIME) != 0) {
			return (DateTime) control;
		}
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				DateTime found = firstTime(c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
