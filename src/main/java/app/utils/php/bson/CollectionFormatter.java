/*
 * Renders a collection as a PHP short array literal with each element on its own line, indented
 * one level. The adapter factory wraps the value in a sized iterable, and each element is passed
 * back to the shared writer through writeValue.
 */
package app.utils.php.bson;

import app.utils.OutputMode;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.BaseCollectionSerializer;

class CollectionFormatter extends BaseCollectionSerializer {
   final PhpValueFormatter writer;

   public CollectionFormatter(PhpValueFormatter writer, FormatterContext writerSettings, AdapterFactory factory) {
      super(writer, writerSettings, factory);
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      SizedIterable iterable = getAdapterFor(value);
      appendText(buffer, "[");

      // For an empty collection, no indent or line break is added, so the output is a bare [].
      if (iterable.getSize() > 0) {
         increaseIndent();
         writer.appendNewline(buffer);
      }

      int i = 0;
      for (Object entry : iterable) {
         writeValue(entry, buffer, mode);
         i++;
         if (i < iterable.getSize()) {
            appendText(buffer, ",");
            writer.appendNewline(buffer);
         }
      }

      if (iterable.getSize() > 0) {
         decreaseIndent();
         writer.appendNewline(buffer);
      }

      appendText(buffer, "]");
   }
}
