package app.utils.gui;

/**
 * Square spinner sizes; getSizeString repeats the edge length, so 32 gives "32x32".
 */
public enum SpinnerSize {

    Spinner16x16(16),
    Spinner24x24(24),
    Spinner32x32(32),
    Spinner48x48(48),
    Spinner64x64(64);

    int size;

    SpinnerSize(int size) {
        this.size = size;
    }

    final String getSizeString() { return size + "x" + size; }

}
