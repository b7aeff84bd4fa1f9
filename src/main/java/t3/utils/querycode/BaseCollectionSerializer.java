package t3.utils.querycode;

import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.extjson.writers.FormatterContext;

/**
 * Provides simple access to the container adapter when serializing collections.
 */
public abstract class BaseCollectionSerializer
    extends
    DocumentWriter {
  /**
   * Rejected when null at construction, so getAdapterFor never dereferences null.
   */
  private AdapterFactory containerAdapter;

  final BaseBsonWriter bsonWriter;

  /**
   * Constructs a new instance of the collection writer.
   *
   * @param dbWriter
   *          the value formatter.
   */
  public BaseCollectionSerializer(final BaseBsonWriter parent,
                                  final FormatterContext dbWriter,
                                  final AdapterFactory containerAdapter) {
	    super(parent, dbWriter);
    this.bsonWriter = parent;
    if (containerAdapter == null)
      throw new RuntimeException("no container adapter exists for "
          + getClass());
    this.containerAdapter = containerAdapter;
  }

  /**
   * Wraps the value with the container adapter to get a sized view of it.
   */
  protected SizedIterable getAdapterFor(Object args) {
    return containerAdapter.wrap(args);
  }

}
