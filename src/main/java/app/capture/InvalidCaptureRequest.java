package app.capture;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * What the builder returns when a required value is missing: a request that captures nothing
 * (isCapturing is false, so DataCapture refuses it).
 */
class InvalidCaptureRequest extends CaptureRequest {

    InvalidCaptureRequest() {
        // All optional parts are empty and the future is already completed with null, so nothing
        // waits on this request.
        super(null, null, null, ActionType.NotSupported, null, true,
                Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.empty(),
                Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty(),
                null, LocalDateTime.now(), CompletableFuture.completedFuture(null));
    }
}
