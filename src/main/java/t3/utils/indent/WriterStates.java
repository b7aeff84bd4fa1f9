package t3.utils.indent;

/**
 * WriterStates:
 * - Creates a new compact or indented writer style on each call
 */
public class WriterStates {

    /**
     * Each call returns a fresh instance, so indent level and collected state are never shared.
     */
    public static ExportContext createCompact() {
        return new CompactStyle();
    }

    public static ExportContext createIndented() {
        return new IndentedStyle();
    }

}
