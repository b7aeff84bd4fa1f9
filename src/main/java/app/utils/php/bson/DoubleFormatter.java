/*
 * Writes a Double as a PHP numeric literal. NaN maps to NAN and the infinities to INF and -INF,
 * because Double.toString would give NaN and Infinity, which are not PHP constants.
 */
package app.utils.php.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class DoubleFormatter extends AbstractValueWriter {
   final PhpValueFormatter writer;

   DoubleFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      Double doubleValue = (Double) value;
      if (doubleValue.isNaN()) {
         appendText(buffer, "NAN");
      } else if (doubleValue.isInfinite()) {
         appendText(buffer, doubleValue > 0 ? "INF" : "-INF");
      } else {
         appendText(buffer, doubleValue.toString());
      }
   }
}
