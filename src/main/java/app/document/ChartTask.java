package app.document;

import com.google.common.base.Function;

import java.util.function.Supplier;

public class ChartTask {

    /**
     * Supplies the chart image bytes; renderers cast its result to byte[].
     */
    public Supplier dataSupplier;
    /**
     * Takes the supplied data and writes it into the document.
     */
    public Function renderer;
    public Runnable onComplete;

    /**
     * Creates a new chart task instance.
     */
    protected ChartTask() {
    }
}
