/*
 * Defaults array display to SQUASH detection with detection switched on.
 */
package app.utils.document;

public interface ArrayDisplayOptions
{
    default ArrayDetectionMode getDetectMode() {
        return ArrayDetectionMode.SQUASH;
    }

    default boolean isDetectEnabled()
    {
        return true;
    }

}
