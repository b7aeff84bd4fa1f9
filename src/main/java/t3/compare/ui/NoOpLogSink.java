/*
 * Error reporter that discards everything: each method is empty except getSource, which returns
 * null. The owner tab is stored but not used.
 */
package t3.compare.ui;

import app.utils.connman.ErrorReporter;

class NoOpLogSink implements ErrorReporter {

    final ComparisonTab owner;
    NoOpLogSink(ComparisonTab at) {
        owner = at;
    }

    @Override
    public String getSource() { return null; }
    @Override
    public void log(String uri, boolean isB, Throwable e, boolean isC) { }
    @Override
    public void showMessage(String msg) { }
    @Override
    public void finish() { }
}
