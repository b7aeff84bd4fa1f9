package app.utils.connman;

/**
 * The Class ProgressUpdate.
 */
public class ProgressUpdate {

  /** The finished status */
  public Boolean finished;
  
  /** The error, if any */
  public Throwable error;
  
  /** True if cancelled */
  public Boolean cancelled;
  
  /** True if indeterminate state */
  public boolean indeterminate;
  
  /** The message. */
  public final String message;

  /**
   * Package-private and set once, so the update stays tied to the log that created it.
   */
  final MessageLog reporter;
  
  /**
   * Instantiates a new progress update.
   *
   * @param reporter the reporter
   * @param message the message
   */
  ProgressUpdate(MessageLog reporter, String message) {
    this.reporter = reporter;
    // Null finished and cancelled mean "not reported yet", which is different from false; that is
    // why they are boxed Booleans.
    this.finished = null;
    this.error = null;
    this.cancelled = null;
    this.indeterminate = false;
    this.message = message;
  }
  
  /**
   * Sets the finished.
   *
   * @param finished the finished
   * @return the progress update
   */
  ProgressUpdate setFinished(Boolean finished) {
    this.finished = finished;
    return this;
  }
  
  /**
   * Sets the error.
   *
   * @param error the error
   * @return the progress update
   */
  ProgressUpdate setError(Throwable error) {
    this.error = error;
    return this;
  }

  /**
   * Sets the cancelled.
   *
   * @param cancelled the cancelled
   * @return the progress update
   */
  ProgressUpdate setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
    return this;
  }

  /**
   * Sets the indeterminate.
   *
   * @param indeterminate the indeterminate
   * @return the progress update
   */
  ProgressUpdate setIndeterminate(boolean indeterminate) {
    this.indeterminate = indeterminate;
    return this;
  }


  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // The error text is appended only when an error is set, e.g. "ProgressUpdate: Connecting
    // timeout".
    return "ProgressUpdate: " + ((error == null) ? message : message + " " + error.getMessage());
  }
}
