/*
 * Turns rows from a ResultCursor into DocumentField2 documents, one per call to next, by passing
 * each row with the stored options and column list to a new RowConverter. hasNext defers to the
 * cursor. The stream view is sequential and closes the cursor when the stream is closed. An empty
 * row yields an empty document, and a load failure is rethrown unchecked.
 */
package app.veltavio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.pmw.tinylog.Logger;

import t3.veltavio.jdbc.ResultCursor;
import app.utils.document.DocumentField2;
import t3.utils.export.ui.ExportEmptyException;
import t3.utils.export.ui.ExportLoadException;
import t3.utils.export.ui.ExportSkipException;
import t3.veltavio.settings.AliasedFieldDescriptor;

public class DocumentIterator implements AutoCloseable, Iterator<DocumentField2> {

  private final t3.veltavio.jdbc.ValueConverter driverRegistry;
  private final ResultCursor cursor;
  private final ValueDefaults options;
  private final List<AliasedFieldDescriptor> columns;

  public DocumentIterator(t3.veltavio.jdbc.ValueConverter driverRegistry, ResultCursor cursor, ValueDefaults options,
      List<AliasedFieldDescriptor> columns) {
    this.driverRegistry = driverRegistry;
    this.cursor = Objects.requireNonNull(cursor);
    this.options = Objects.requireNonNull(options);
    // Copying the column list keeps later changes to the caller's list out of conversion; a null
    // cursor, options or column list fails here, but a null driverRegistry does not.
    this.columns = new ArrayList<>(Objects.requireNonNull(columns));
  }

  /**
   * @return Returns -2 to indicate that the length of the stream is unknown.
   */
  public long unknownLength() {
    return -2;
  }

  @Override
  public boolean hasNext() {
    return cursor.hasNext();
  }

  public DocumentField2 nextDocument() {
    try {
      return new RowConverter(driverRegistry).convertRows(cursor.next(), options, columns);
    } catch (ExportSkipException e) {
      Logger.debug(e);
    } catch (ExportEmptyException e) {
      Logger.debug(e);
      return new DocumentField2();
    } catch (ExportLoadException e) {
      throw new RuntimeException(e);
    }
    // Reached only after ExportSkipException, so a skipped row shows up as a null element in the
    // iterator and in the stream.
    return null;
  }

  @Override
  public void close() {
    cursor.close();
  }

  public Stream<DocumentField2> stream() {
    // 1040 = Spliterator.ORDERED | Spliterator.IMMUTABLE
    return StreamSupport.stream(Spliterators.spliteratorUnknownSize(this, 1040), false)
        .onClose(() -> {
          try {
            close();
          } catch (Exception e) {
            Logger.warn(e);
          }
        });
  }

  @Override
  public DocumentField2 next() {
    return nextDocument();
  }
}
