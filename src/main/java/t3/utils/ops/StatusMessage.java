/*
 * Timestamped status text with a severity. Equality and hashing ignore the creation time, so two
 * messages with the same styled text and severity are equal even when created at different
 * moments.
 */
package t3.utils.ops;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.Date;

import org.eclipse.jface.viewers.StyledString;

import app.utils.docsview.LogLevel;
import t3.utils.widgets.StyledTextUtils;

public class StatusMessage {
  private final Instant createdAt = Instant.now();
  final StyledString text;
  final LogLevel severity;

  private StatusMessage(String text, LogLevel severity) {
    // A null text becomes an empty string, so toStyledString and hashCode never see a null text
    // from this path.
    this(new StyledString(Strings.nullToEmpty(text)), severity);
  }

  private StatusMessage(StyledString text, LogLevel severity) {
    this.text = text;
    this.severity = severity;
  }

  public LogLevel getSeverity() {
    return severity;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    StatusMessage message = (StatusMessage) o;
    if (!StyledTextUtils.equalsStyled(text, message.text)) return false;
    return severity == message.severity;
  }

  @Override
  public int hashCode() {
    // Hashes only the plain string, not its styles; messages that are equal under equalsStyled
    // therefore share a hash when their plain text matches.
    int result = text.getString().hashCode();
    result = 31 * result + severity.hashCode();
    return result;
  }

  public boolean isWarning() {
    return severity == LogLevel.WARNING;
  }

  public StyledString toStyledString() {
    // Prints as "<date>: <text>" plus a newline, using Date.toString of the creation instant,
    // which depends on the default time zone.
    return new StyledString(Date.from(createdAt).toString()).append(": ").append(text).append("\n");
  }
}
