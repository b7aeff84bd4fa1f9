/*
 * Value object identifying one capture run by a System.nanoTime reading, with equality and hashing
 * based on that number alone.
 */
package app.capture;

import java.util.Objects;

/**
 * Identifies a capture by the nano time at which it was created.
 */

public class CaptureId {
    private final long nanos;

    /**
     * nanoTime readings have an arbitrary origin per JVM run, so ids from different runs can
     * coincide.
     */
    public CaptureId(){
        nanos = System.nanoTime();
    }

    private CaptureId(long nanos){
        this.nanos = nanos;
    }

    /**
     * Two ids made from the same number are equal, e.g. of(5).equals(of(5)).
     */
    public static CaptureId of(long nanos){
        return new CaptureId(nanos);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CaptureId captureId = (CaptureId) o;
        return nanos == captureId.nanos;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nanos);
    }

    public long getNanos() {
        return nanos;
    }
}
