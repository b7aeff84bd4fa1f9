package eldanex.mongodb.app;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Ends a test JVM (one a test class) that still runs five minutes after its class began, with the test
 * thread's stack on stderr: a test left waiting on a dialog's event loop then fails the build instead of
 * holding it (surefire's fork timeout does not end such a fork).
 */
public class TestWatchdog implements BeforeAllCallback {
	static final int SECONDS = 300;
	/**
	 * Static, and checked under synchronized, so there is one watchdog per JVM although the
	 * callback runs before every class.
	 */
	private static boolean started;

	@Override
	public synchronized void beforeAll(ExtensionContext context) {
		if (started) {
			return;
		}
		started = true;
		Thread tests = Thread.currentThread();
		String name = context.getDisplayName();
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(SECONDS * 1000L);
			} catch (InterruptedException e) {
				return;
			}
			// the fork's own stderr, which surefire prints as it comes (System.err is buffered for the report)
			PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
			err.println("TestWatchdog: " + name + " still ran after " + SECONDS + " s; its test thread was at:");
			for (StackTraceElement e : tests.getStackTrace()) {
				err.println("\tat " + e);
			}
			// halt skips shutdown hooks, so nothing can hold the exit, and status 1 fails the
			// build.
			Runtime.getRuntime().halt(1);
		}, "TestWatchdog");
		// As a daemon thread it doesn't keep a JVM alive that finished in time.
		watchdog.setDaemon(true);
		watchdog.start();
	}
}
