/*
 * Maps each ArrayDetectionMode ordinal to a fixed case number from 1 to 4 for switches; each
 * assignment is guarded, so a constant absent at run time (NoSuchFieldError) leaves its slot at 0.
 */
package app.utils.document;

// ordinal-to-case mapping for switches over the detection mode
class DetectModeSwitchMap
{
    static final int[] SWITCH_MAP = new int[ArrayDetectionMode.values().length];

    static {
        try {
            SWITCH_MAP[ArrayDetectionMode.REMOVE_EMPTY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[ArrayDetectionMode.SQUASH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[ArrayDetectionMode.EXACT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[ArrayDetectionMode.DO_NOT_DETECT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
