package t3.utils.export.csvoptions;

/**
 * The user's answer when a pasted query names another collection than the current one.
 */
enum PasteResolution {
    // keep the current collection
    KEEP,
    // switch to the collection named in the pasted query
    SWITCH,
    // drop the paste
    CANCEL
}
