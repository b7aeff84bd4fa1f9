/*
 * Builds identity keys for sampled values so that equal numbers or equal strings count as one
 * value. A number is stored as a double, and its bit pattern becomes hashLow. A string is hashed
 * with MD5 and the 128-bit digest is split into two longs, while the stored text is truncated.
 * equals compares only the two hash longs, so value and rawValue play no part in identity.
 */
package app.chart.data;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.codec.digest.DigestUtils;

import app.utils.NumberUtils;
import app.utils.TextUtils2;

@SuppressFBWarnings(
  value = {"WEAK_MESSAGE_DIGEST_MD5"},
  justification = "MD5 is only used for generating a key"
)
class ValueKey {
  public long hashLow;
  public long hashHigh;
  public Object value;
  public Object rawValue;

  private ValueKey() {
  }

  // Returns empty for input that is neither numeric nor a String.
  public static Optional fromValue(Object rawValue) {
    ValueKey key = new ValueKey();
    Number number = NumberUtils.toOptionalNumber(rawValue).orElse((Number) null);
    if (number != null) {
      key.value = number.doubleValue();
      key.rawValue = rawValue;
      // hashHigh stays 0 for numbers. Integer 3 and Double 3.0 both convert to 3.0, so they share
      // bits and become equal keys even though their rawValue differs.
      key.hashLow = Double.doubleToLongBits((Double) key.value);
      return Optional.of(key);
    } else if (rawValue instanceof String) {
      String s = (String) rawValue;
      // The hash covers the full string before truncation, so two strings that share their first
      // 1000 characters still give different keys. getBytes uses the platform default charset.
      byte[] digest = DigestUtils.md5(s.getBytes());
      key.rawValue = key.value = TextUtils2.truncate(s, 1000);
      key.hashLow = ByteBuffer.wrap(digest).getLong(0);
      key.hashHigh = ByteBuffer.wrap(digest).getLong(8);
      return Optional.of(key);
    } else {
      return Optional.empty();
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ValueKey) {
      return ((ValueKey) o).hashLow == this.hashLow && ((ValueKey) o).hashHigh == this.hashHigh;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    long l = this.hashLow ^ this.hashHigh;
    // Masking binds tighter than XOR here, so the 64-bit XOR of both halves is folded to 32 bits
    // as its low word XOR its high word.
    return (int) (l & 4294967295L ^ l >> 32 & 4294967295L);
  }

  public String getDisplayString() {
    // Numeric raw values are shown through formatNumber and anything else through toString of
    // value. The orElse argument is evaluated in both cases.
    return NumberUtils.toOptionalNumber(this.rawValue).map(NumberUtils::formatNumber).orElse(Objects.toString(this.value));
  }
}
