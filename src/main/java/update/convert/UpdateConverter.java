package update.convert;

import java.util.List;

import app.capture.CaptureRequest;
import app.utils.NullSentinel;

/**
 * Base class for objects that are converting update params to a list of
 * captures depending on update type
 */
public abstract class UpdateConverter {

    /* request context */
    protected final CaptureRequest context;
    
    /* constructor */
    public UpdateConverter(CaptureRequest context) {
        this.context = context;
    }

    /**
     * @param documents        list of BsonDocuments the operation was applied to
     * @return                 list of change records built from the operation
     */
    public abstract List convert(List documents);

    /**
     * Replaces a NullSentinel marker with a real null so snapshots record null; any other value,
     * including null itself, passes through unchanged.
     */
    protected Object stripMarker(Object value) {
        return value instanceof NullSentinel ? null : value;
    }
}
