/*
 * Builds a database task from a two-argument consumer supplied by the caller.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.task.AbstractDbTask;

@FunctionalInterface
public interface TaskFactory {
public AbstractDbTask create(BiConsumer consumer);
}
