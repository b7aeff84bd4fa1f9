package t3.utils.typescript;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Engine;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;
import org.pmw.tinylog.Logger;

import app.utils.Marker;
import app.utils.NamedThread;

/**
 * Process-wide owner of the GraalJS context. All JS work is submitted to one single-thread
 * executor, so calls into the context never run concurrently.
 */
public class TypeScriptEngine {

	private static TypeScriptEngine instance;

	private boolean available;
	private Throwable startupError;
	private Engine engine;

	Context context;
	WeakStringStore virtualFileSystem;

	/**
	 * Single thread. ensureExecutor recreates it after shutdownNow, so startup can run again.
	 */
	private ExecutorService executor;

	// warm up ------------------------------------------------------------------------------------------------------

	/**
	 * Whether the warm-up has completed; until then, runnables passed to whenWarmedUp are queued.
	 */
	private volatile boolean warmedUp;
	/**
	 * Non-null and not done only while an interrupt task is queued or running. Engine calls wait
	 * on it before submitting.
	 */
	private volatile Future pendingInterrupt;
	/**
	 * Limit for each engine call and for waiting on a pending interrupt.
	 */
	private final static long CALL_TIMEOUT_MS = 30000L;

	/**
	 * Guarded by this. A HashSet, so a runnable added twice runs once and order is not kept.
	 */
	private final Set<Runnable> pendingTasks = new HashSet();

	private TypeScriptEngine() {
		available = false;
		ensureExecutor();
	}

	private void ensureExecutor() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor(
					runnable -> new NamedThread(runnable, "TypeScriptEngineThread"));
		}
	}

	public static TypeScriptEngine getInstance() {
		if (instance == null) {
			instance = new TypeScriptEngine();
		}
		return instance;
	}

	// init ---------------------------------------------------------------------------------------------------

	/**
	 * Starts an asynchronous init of the main context.
	 *
	 * @return A Future that can be checked to see if the init has completed.
	 */
	public Future startup() {
		return startup((startupFinished) -> { /*  no-op */ });
	}

	/**
	 * Starts an asynchronous init of the main context.
	 *
	 * @param listener A callback to be invoked when the init is complete.
	 * @return A Future that can be checked to see if the init has completed.
	 */
	public Future startup(StartupListener listener) {
		ensureExecutor();
		// Runs on the engine thread. available becomes true only after both scripts load. The
		// listener is always called, with false on any failure.
		return executor.submit(() -> {
			try {
				engine = Engine.newBuilder().build();
				context = Context.newBuilder("js")
						.engine(engine)
						.allowHostAccess(HostAccess.newBuilder()
								.allowPublicAccess(true)
								.allowAllImplementations(true)
								.allowAllClassImplementations(true)
								.allowArrayAccess(true)
								.allowListAccess(true)
								.allowMapAccess(true)
								.build())
						.allowHostClassLookup(className -> true)
						.option("js.foreign-object-prototype", "true")
						.build();

				virtualFileSystem = new WeakStringStore();

				loadScripts();
				available = true;
			} catch (Exception ex) {
				startupError = ex;
				Logger.error(ex, "Exception while starting up TypeScriptEngine.");
			} finally {
				listener.startupFinished(available);
			}
		});
	}

	/**
	 * Runs the startup routine but blocks until it is complete or the timeout has elapsed.
	 */
	public void awaitStartup(Duration timeout) throws TypeScriptException {
		try {
			// Submits a fresh startup on each call. On timeout the startup task keeps running, and
			// the caller gets a TypeScriptException.
			startup().get(timeout.toMillis(), TimeUnit.MILLISECONDS);
		} catch (InterruptedException ignore) {
			// Restores the interrupt flag and returns without an exception.
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			startupError = ex;
			Logger.error(ex, "Exception while starting up TypeScriptEngine.");
			throw new TypeScriptException("Exception during startup.", ex);
		}
	}

	/**
	 * Runs completion, completion details and formatting once on a throwaway session.
	 */
	public void warmUp() {
		// 1. warm up completion and completion detail
		TypeScriptSession tsSession = null;
		try {
			// Uses createSession, which needs only availability, because getSession refuses until
			// warmedUp is set.
			tsSession = createSession();

		} catch (TypeScriptException ignore) {
		}
		// Does nothing if the engine is not available.
		if (tsSession == null) return;

		try {
			// Results are discarded. These calls only exercise completion and detail lookup once.
			tsSession.setScript(" ");
			CompletionInfo completionInfo = tsSession.getCompletionInfo(0);
			if (completionInfo != null) {
				// Details are requested only for entries whose kind is a function kind.
				tsSession.getEntryDetails(0, completionInfo.getEntries().stream()
						.filter(entry -> app.utils.schema.CompletionKinds.functionKinds.contains(entry.getKind()))
						.map(CompletionEntry::getName)
						.collect(Collectors.toList()));
			}
		} catch (TypeScriptException ignore) {
		}

		// 2. warm up formatter
		try {
			tsSession.setScript("var _3t=0;");
			// Formats the first 4 characters of a short throwaway script.
			tsSession.formatDocument(0, 4);
		} catch (TypeScriptException ignore) {
		}
	}

	public boolean isWarmedUp() {
		return warmedUp;
	}

	/**
	 * The flag is set before draining, so a task that calls whenWarmedUp runs directly. It is not
	 * added to the set being iterated. Tasks run on the caller's thread while holding this lock.
	 */
	public synchronized void onWarmedUp() {
		warmedUp = true;
		pendingTasks.forEach(Runnable::run);
		pendingTasks.clear();
	}

	/**
	 * Uses the same lock as onWarmedUp, so each runnable is either queued before the drain or run
	 * immediately.
	 */
	public synchronized void whenWarmedUp(Runnable runnable) {
		if (!warmedUp) {
			pendingTasks.add(runnable);
		} else {
			runnable.run();
		}
	}

	// shutdown -----------------------------------------------------------------------------------------------------

	/**
	 * Starts an asynchronous shutdown of the main context.
	 *
	 * @return A Future that can be checked to see if the shutdown has completed.
	 */
	public Future shutdown() {
		return shutdown((shutdownFinished) -> { /* no-op */ });
	}

	/**
	 * Starts an asynchronous shutdown of the main context.
	 *
	 * @param listener A callback to be invoked when the shutdown is complete.
	 * @return A Future that can be checked to see if the shutdown has completed.
	 */
	public Future shutdown(StartupListener listener) {
		// Queued behind pending engine work. close(true) cancels any running evaluation.
		// shutdownNow stops the executor from taking new tasks. If closing throws, available stays
		// true.
		return executor.submit(() -> {
			try {
				if (context != null) {
					context.close(true);
				}
				if (engine != null) {
					engine.close(true);
				}
				executor.shutdownNow();
				available = false;
			} catch (Exception ex) {
				startupError = ex;
				Logger.error(ex, "Exception while shutting down TypeScriptEngine.");
			} finally {
				listener.startupFinished(!available);
			}
		});
	}

	/**
	 * Blocks until the shutdown routine has completed or the timeout has elapsed.
	 */
	public void awaitShutdown(Duration timeout) throws TypeScriptException {
		try {
			// On timeout the shutdown task keeps running, and the caller gets a
			// TypeScriptException.
			shutdown().get(timeout.toMillis(), TimeUnit.MILLISECONDS);
		} catch (InterruptedException ignore) {
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			startupError = ex;
			Logger.error(ex, "Exception while shutting down TypeScriptEngine.");
			throw new TypeScriptException("Exception during shutdown.", ex);
		}
	}

	public Throwable getStartupError() {
		return startupError;
	}

	// public -------------------------------------------------------------------------------------------------------

	public TypeScriptSession getSession() throws TypeScriptException {
		// Public sessions require both startup and warm-up.
		checkWarmedUp();
		return new TypeScriptSession();
	}

	private TypeScriptSession createSession() throws TypeScriptException {
		checkAvailable();
		return new TypeScriptSession();
	}

	// private interface with the sessions
	// sessions always wait until no possible interrupt is running before
	// performing their job

	private void awaitPendingInterrupt() throws ExecutionException, InterruptedException, TimeoutException {
		// Waits at most CALL_TIMEOUT_MS. A timeout or failure reaches the caller as
		// TypeScriptException.
		if (pendingInterrupt == null || pendingInterrupt.isDone()) return;
		pendingInterrupt.get(CALL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Requests to interrupt the current as well as the incoming js engine running thread.
	 * The resulting interruption is expected to be caught and handled by the session.
	 */
	final synchronized void interrupt2() {
		// At most one interrupt task is outstanding. Requests made while one is pending are
		// dropped.
		if (pendingInterrupt == null || pendingInterrupt.isDone()) {
			// Runs off the engine thread, so it can stop the evaluation currently running there. The
			// field is cleared only on success, but a failed task is done and no longer blocks
			// calls.
			pendingInterrupt = CompletableFuture.runAsync(() -> {
				try {
					// Waits up to one second for running JS to stop.
					context.interrupt(Duration.of(1, ChronoUnit.SECONDS));
					pendingInterrupt = null;
					Logger.debug("GraalJs context calls interrupted");
				} catch (Exception ex) {
					Logger.error(ex, "GraalJs context fails to interrupt");
				}
			});
		}
	}

	final Object callInEngine(Callable callable) throws TypeScriptException {
		try {
			awaitPendingInterrupt();
			// An interrupt of the waiting thread becomes TypeScriptCancelled. Timeouts and task
			// exceptions become TypeScriptException. The submitted task is not cancelled on
			// timeout.
			return executor.submit(callable).get(CALL_TIMEOUT_MS, TimeUnit.MILLISECONDS);

		} catch (InterruptedException ex) {
			throw new TypeScriptCancelled("Call to GraalJs interrupted.", ex);

		} catch (Exception ex) {
			throw new TypeScriptException("Failed to complete call to GraalJs.", ex);
		}
	}

	final void runInEngine(Runnable runnable) throws TypeScriptException {
		try {
			awaitPendingInterrupt();
			// Same handling as callInEngine, without a result.
			executor.submit(runnable).get(CALL_TIMEOUT_MS, TimeUnit.MILLISECONDS);

		} catch (InterruptedException ex) {
			throw new TypeScriptCancelled("Call to GraalJs interrupted.", ex);

		} catch (Exception ex) {
			throw new TypeScriptException("Failed to complete call to GraalJs.", ex);
		}
	}

	// private ------------------------------------------------------------------------------------------------------

	private void checkAvailable() throws TypeScriptException {
		if (!available) {
			throw new TypeScriptException("TypeScriptEngine is not available.");
		}
	}

	private void checkWarmedUp() throws TypeScriptException {
		checkAvailable();

		if (!warmedUp) {
			throw new TypeScriptException("TypeScriptEngine is not warmed up yet.");
		}
	}

	// own/private --------------------------------------------------------------------------------------------------

	final WeakStringStore getVirtualFileSystem() {
		return virtualFileSystem;
	}

	private void loadScripts() {
		try {
			context.enter();

			// 1. Load the TypeScript engine
			Source source = Source.newBuilder("js", Objects.requireNonNull(
					TypeScriptEngine.class.getResource("/t3/utils/typescript/typescriptServices.js"))).build();
			// typescriptServices.js is evaluated first, then languageService.js in the same global
			// scope.
			context.eval(source);

			// 1.1 Assign a console
			Value bindings = context.getBindings("js");
			Console console = new Console();
			// Routes JS console.log to Console, which prints to standard out.
			bindings.getMember("console").putMember("log", context.asValue((Consumer<String>) console::log));

			// 2. Load the Language service access
			Source source2 = Source.newBuilder("js", Objects.requireNonNull(
					TypeScriptEngine.class.getResource("/t3/utils/typescript/languageService.js"))).build();
			context.eval(source2);

			// 3. Expose the host functions the language service needs
			LibFunctions lib = new LibFunctions(virtualFileSystem);
			// Bound after both scripts are evaluated, so the scripts can reach these functions
			// only from later calls.
			bindings.putMember("readFileContents", context.asValue((Function<String, Object>) lib::readFileContents));
			bindings.putMember("currentWorkingDirectory", context.asValue((Supplier<Object>) lib::currentWorkingDirectory));

			context.leave();
		} catch (IOException ex) {
			// Made unchecked. startup catches it, records startupError and reports false.
			throw new RuntimeException("Could not init the languages services.", ex);
		}
	}

	/**
	 * Receives the JS world's console.log calls and prints them to standard out, so that errors such as
	 * undefined are easier to observe.
	 */
	static class Console implements Marker {

		public void log(String message) {
			System.out.println("CONSOLE: " + message);
		}

	}

	/**
	 * The JS world requires host functions to connect to the file system etc.
	 */
	static class LibFunctions implements Marker {

		private final WeakStringStore virtualFileSystem;

		LibFunctions(WeakStringStore virtualFileSystem) {
			this.virtualFileSystem = virtualFileSystem;
		}

		public Object currentWorkingDirectory() {
			return System.getProperty("user.dir");
		}

		/**
		 * Lookup order is the virtual store, then disk, then the classpath. Disk and classpath
		 * hits are cached in the store, so later reads return the cached text. Returns null when
		 * nothing is found or reading fails.
		 */
		public Object readFileContents(String fileName) {
			// 1. virtual file
			if (virtualFileSystem.contains(fileName)) {
				return virtualFileSystem.get(fileName);
			}

			// 2. real file
			try {
				File file = new File(fileName);
				if (file.exists()) {
					String contents = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
					virtualFileSystem.put(fileName, contents);
					return contents;
				}

				// 3. resource file such as lib files
				InputStream inputStream = TypeScriptEngine.class.getResourceAsStream("/t3/utils/typescript/" + fileName);
				if (inputStream == null) return null;
				String contents = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
				virtualFileSystem.put(fileName, contents);
				return contents;

			} catch (IOException ignore) {
				return null;
			}
		}

	}

}
