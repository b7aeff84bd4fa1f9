/*
 * Writes pipeline script to a ScriptWriter; the factories yield a no-op printer or a fixed-text
 * printer.
 */
package t3.eldanex.gui.aggregation;

@FunctionalInterface
public interface PipelinePrinter {
    void print(ScriptWriter writer);

    static PipelinePrinter empty() {
        return writer -> {};
    }

    static PipelinePrinter forText(String text) {
        return scriptWriter -> scriptWriter.append(text);
    }
}
