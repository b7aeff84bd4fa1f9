/*
 * Saves an export task with a recurring schedule through TaskManager, loads the tasks back as a
 * fresh start would, and checks that the loaded task is a new object with the same id. It then
 * starts TaskScheduler.INSTANCE and polls the export file until it holds all three orders. The
 * scheduler is stopped before the fixture in the teardown, so no pass of the scheduler runs after
 * the server is gone.
 */
package app.task2;

import static eldanex.mongodb.app.LaunchedApp.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.system.AppContext;
import app.system.SystemEnvironment;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.DefaultConnectionInfoLookup;
import app.utils.export.ExportJob;
import app.utils.export.ExportOptions;
import app.utils.export.FileContentSource;
import t3.eldanex.gui.aggregation.RuntimeFixture;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.task.ExportItem;
import t3.utils.export.task.ExportUnitFactory;

/**
 * A saved export task with an every-minute schedule, written to its task file and loaded back as
 * the program loads its tasks, is run by the task scheduler (licensed for task scheduling).
 */
class ScheduledTaskRunTest {
	/**
	 * Temporary home for the task file, which is also where the export writes orders.json.
	 */
	static Path home;

	@BeforeAll
	static void start() throws Exception {
		home = Files.createTempDirectory("task-home");
		AppContext.setEnvironment(new SystemEnvironment() {
			@Override
			public File getHomeDir() {
				return home.toFile();
			}
		});
		RuntimeFixture.start();
	}

	@AfterAll
	static void stop() {
		TaskScheduler.INSTANCE.stop();
		RuntimeFixture.stop();
		AppContext.initDefaults();
	}

	@Test
	void dueExportTaskRunsFromItsLoadedTaskFile() throws Exception {
		int port = RuntimeFixture.server.getLocalAddress().getPort();
		// The host and port come from the fixture's server, so the export reads the fixture's
		// shop.orders.
		Connection4 info = new Connection4(UUID.randomUUID(), "local", "127.0.0.1", String.valueOf(port), "admin", null, null, false, Instant.now());
		info.setHostAndPort("127.0.0.1", String.valueOf(port));
		ConnectionManager2.getInstance().insertItems(-1, List.of(info));
		// as the launcher does at start
		DefaultConnectionInfoLookup.setLookup(ConnectionManager2.getInstance());

		Path out = home.resolve("orders.json");
		ExportItem unit = ExportUnitFactory.create(new WholeCollectionSource(info.getId(), "shop", "orders"), ExportFormat.JSON);
		unit.setTarget(new ExportDestination(FileContentSource.fromPath(out)));
		ExportTask task = ExportTask.create("orders every minute", new ExportJob(new ExportOptions(), List.of(unit)));
		// The wildcard fields make the every-minute schedule, so the scheduler's first pass finds
		// the task due.
		task.setSchedule(new RecurringTask(ZoneId.systemDefault(), ScheduleFrequency.DAILY, "*", "*", "*", "*", null, null, null, null));
		TaskManager.getInstance().persistTask(task, false);

		// the next start reads the task back from its file
		TaskManager.getInstance().loadTasks();
		List<Task> tasks = TaskManager.getInstance().getTasks();
		assertEquals(1, tasks.size());
		assertEquals(task.getId(), tasks.get(0).getId());
		// assertNotSame shows the list holds an object read back from the file, not the task that
		// was just saved.
		assertNotSame(task, tasks.get(0));

		// the first pass of the scheduler handles the current minute
		TaskScheduler.INSTANCE.start();
		// Three occurrences of "item" split the text into four pieces. For example,
		// a"item"b"item"c"item"d gives four parts, so four means all three orders were exported.
		RuntimeFixture.waitFor(() -> read(out).split("\"item\"").length == 4);
		String json = read(out);
		assertEquals(4, json.split("\"item\"").length, json);

		// Deleting the task leaves the manager empty, so the scheduler has nothing left to run
		// before it is stopped.
		TaskManager.getInstance().deleteTask(tasks.get(0));
		assertTrue(TaskManager.getInstance().getTasks().isEmpty());
	}
}
