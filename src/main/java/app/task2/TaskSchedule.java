/*
 * Base for time-zone-aware task schedules: subclasses supply settings, descriptions and a
 * matchesTime test, and this class converts instants into the stored zone before delegating to
 * that test. Serialization goes through toMap and fromMap, where the "type" entry picks the
 * subclass and a missing "timeZone" falls back to the system default zone. copy round-trips
 * through those two methods.
 */
package app.task2;

import com.thoughtworks.xstream.XStream;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.pmw.tinylog.Logger;

public abstract class TaskSchedule {
  private ZoneId zone;

  public TaskSchedule(ZoneId zone) {
    this.zone = zone;
  }

  public abstract Map getSettings();

  public String getZoneAbbreviation() {
    return Instant.now().atZone(zone).format(DateTimeFormatter.ofPattern("z"));
  }

  public ZoneId getZone() {
    return zone;
  }

  public void setZone(String zoneId) {
    this.zone = ZoneId.of(zoneId);
  }

  public abstract String describe();

  public abstract String getDescription();

  public String formatDate(Instant instant) {
    return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withZone(zone).format(instant);
  }

  public String formatDateTime(Instant instant) {
    // The appended abbreviation comes from getZoneAbbreviation, which uses the current moment, so
    // across a daylight saving change it can differ from the one in force at the formatted
    // instant.
    return DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withZone(zone).format(instant)
        + " (" + getZoneAbbreviation() + ")";
  }

  /**
   * Returns whether a specific {@link Instant} matches the schedule's current settings. The
   * {@link Instant} instant is always converted to the set zone.
   *
   * @param instant an {@link Instant} corresponding to a specific time in the global scale
   */
  public final boolean matchesInstant(Instant instant) {
    var zonedTime = ZonedDateTime.ofInstant(instant, zone);
    return matchesTime(zonedTime);
  }

  /**
   * Returns whether a {@link ZonedDateTime} conforms to the schedule's current settings.
   *
   * @param zonedDateTime to check for matching schedule settings
   */
  protected abstract boolean matchesTime(ZonedDateTime zonedDateTime);

  public Map toMap() {
    // This base map holds only the zone; fromMap returns null unless the map also carries a "type"
    // of singular or recurring.
    var map = new HashMap();
    map.put("timeZone", zone.getId());
    return map;
  }

  public static TaskSchedule fromMap(Map taskScheduleMap) {
    var type = (String) taskScheduleMap.get("type");
    // An unparsable timeZone string throws from ZoneId.of before the try block, so it escapes this
    // method instead of yielding null.
    var timeZone = ZoneId
        .of((String) taskScheduleMap.getOrDefault("timeZone", ZoneId.systemDefault().getId()));
    try {
      if ("singular".equals(type)) {
        return new OnceSchedule(timeZone, taskScheduleMap);
      } else if ("recurring".equals(type)) {
        return new RecurringTask(timeZone, taskScheduleMap);
      }
    } catch (Exception exc) {
      // Any exception from a subclass constructor is logged and becomes a null result, as does a
      // missing or unknown type.
      Logger.error(exc);
    }
    return null;
  }

  public TaskSchedule copy() {
    return fromMap(toMap());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    var other = (TaskSchedule) obj;
    // This method compares only class and zone; subclass settings are not part of the comparison.
    return zone.equals(other.zone);
  }

  @Override
  public int hashCode() {
    return Objects.hash(zone);
  }

  public static void registerConverters(XStream xStream) {
    xStream.aliasType("TaskSchedule", TaskSchedule.class);
    xStream.registerConverter(new TaskScheduleConverter(xStream.getMapper()));
  }
}
