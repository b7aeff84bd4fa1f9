/*
 * Receiver of log text, passed to operations when they are applied.
 */
package t3.eldanex.gui.reschema;

public interface LogSink {
    void log(String s);
}
