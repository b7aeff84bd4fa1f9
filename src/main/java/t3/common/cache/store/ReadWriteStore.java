/*
 * Joins the reader and writer contracts into the one type every store implements.
 */
package t3.common.cache.store;

public interface ReadWriteStore extends StoreWriter, StoreReader {
    String appRunnerPath = "t3/dataman/mongodb/app/AppRunner";
}
