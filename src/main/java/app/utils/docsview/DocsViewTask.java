package app.utils.docsview;

/**
 * A background task that produces documents for a documents view, such as a cursor reading a
 * page of results.
 */
public interface DocsViewTask extends RunnableTask {
}
