/*
 * Adapts a consumer and a runnable to install4j's launcher callback: the exit code goes to the
 * consumer, and the shutdown notice runs the runnable.
 */
package t3.utils.install4j;

import com.install4j.api.launcher.ApplicationLauncher;

import java.util.function.Consumer;

import app.utils.Marker;

public class Callback implements ApplicationLauncher.Callback, Marker {
	private Consumer exited;
	private Runnable prepareShutdown;

	public Callback(Consumer exited, Runnable prepareShutdown) {
		this.exited = exited;
		this.prepareShutdown = prepareShutdown;
	}

	public void exited(int exitValue) {
		// The int exit value is boxed to an Integer before it reaches the untyped consumer.
		exited.accept(exitValue);
	}

	public void prepareShutdown() {
		prepareShutdown.run();
	}
}
