package t3.eldanex.gui.intellishell;

import app.cyretor.MongoCliTool;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ErrorReporter;
import app.utils.shell.MongoShell;
import app.utils.shell.MongoshHost;
import app.utils.shell.ScriptExecutor;
import t3.utils.locators.MongoShellLocator;

public class ShellSession {
  private ScriptExecutor executor;

  /**
   * Execute a command and return the resulting text, or the error message if it fails.
   */
  public String runCommand(String command) {
    // Failures are returned as text rather than thrown, so callers cannot tell an error message
    // from normal output.
    try {
      return executor.runQueryWithoutState(command).getText();
    }
    catch(Exception e) {
      return e.getMessage();
    }
  }
  /**
   * Returns false before start has succeeded, since executor stays null until then.
   */
  public boolean isReady() {
    if (null == executor) {
      return false;
    } else {
      return executor.isRunning();
    }
  }
  /**
   * Launch a shell session or throw an error.
   * @param connection - connection to run the session against
   * @throws Exception
   */
  public void start(Connection3 connection) throws Exception {
    Connection4 bean = connection.getInfo();
    Runnable noop = () -> {
    };

    try {
      // The located tool decides the host class; any failure while locating or constructing is
      // replaced by a generic not-found error, so the original cause is lost.
      MongoCliTool executable = (MongoCliTool)(new MongoShellLocator()).shellSupplier(null, bean).get();
      if (executable.isMongosh()) {
        executor =
            new MongoshHost(connection, "", noop, executable, null);
      } else {
        executor =
            new MongoShell(connection, "", noop, executable, null);
      }

    }
    catch(Throwable e) {
      throw new Exception("Executable not found. The executable cannot be found.");
    }
  }

  /**
   * Starts the shell; a shell that fails to start throws its reason to the caller. The reporter is
   * finished either way.
   */
  public void runWith(ErrorReporter er) throws Exception {
    try {
      executor.start(er);
    }
    finally {
      er.finish();
    }
  }
  public boolean isRunning() {
    if (null == executor) {
      return false;
    } else return executor.isRunning();
  }
  /**
   * Requires a successful start first; executor is null before that.
   */
  public void sendInput(String string) {
    executor.sendInput(string, true);
  }
  /**
   * Safe to call before start or after a failed start, because a null executor is skipped.
   */
  public void close() {
    if (null == executor) return;
    executor.stop(false);
  }
}
