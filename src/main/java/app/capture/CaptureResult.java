/*
 * Holds the summary of one capture: submitted, processed and skipped totals, or an error with all
 * counts left at zero.
 */
package app.capture;

/**
 * Capture result contains values which summarizes operation status
 * */
public class CaptureResult {

    private final long submitted;
    private final long processed;
    private final long skipped;

    private Throwable error;

    public CaptureResult(long submitted, long processed, long skipped){
        this.submitted = submitted;
        this.processed = processed;
        this.skipped = skipped;
    }

    /**
     * Counts are zero here, so callers must check hasError before trusting them.
     */
    public CaptureResult(Throwable error){
        this.error = error;
        this.submitted = 0;
        this.processed = 0;
        this.skipped = 0;
    }

    public boolean hasError() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }

    // returns a CaptureResult with the numeric parameters which are sum of corresponding values
    public CaptureResult plus(long submitted, long processed, long skipped){
        // Built with the counting constructor, so the sum carries no error; e.g.
        // (2,1,0).plus(3,3,1) gives (5,4,1).
        return new CaptureResult(this.submitted + submitted, this.processed + processed, this.skipped + skipped);
    }

    public long getSubmitted() {
        return submitted;
    }

    public long getProcessed() {
        return processed;
    }

    public long getSkipped() {
        return skipped;
    }
}
