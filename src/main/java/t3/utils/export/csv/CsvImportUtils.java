/*
 * Infers a BSON type for a CSV column from its string values, converts single cells into
 * (FieldType, value) pairs under that inferred mapping, and analyzes dotted header paths.
 * inferType runs a fixed chain of checks; parseValue then uses the mapping's type and date hint,
 * and formattersFor returns the same static formatter list that accepted the column during
 * inference. For headers, prefixesOf feeds indexedPrefixes, which uses indexChildren and
 * isContiguous to spot array-like parents, while isPathSetValid rejects conflicting paths. The
 * only shared state is the static unmodifiable formatter lists, built once when the class loads.
 */
package t3.utils.export.csv;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.NumberUtils;
import t3.utils.datefilter.InstantParser;
import app.utils.document.FieldType;
import app.utils.export.BsonTypeMapping;
import app.utils.export.DateParseHint;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.time.ParsingDateFormats;

/**
 * A class to perform type inference when parsing CSV files.
 */
public class CsvImportUtils {

  /**
   * Four ParsingDateFormats formatters in UTC, used for DATE_LOCALE; parseInstantAny tries them in
   * insertion order.
   */
  private static final List localeFormatters = utcFormatters("UTC");
  /**
   * Each list holds 12 formatters, four precision variants for each of the three separators; the
   * first three arguments fix the field order.
   */
  private static final List mdyFormatters = buildDateFormatters("M", "d", "yyyy", '-', '/', '.');
  private static final List dmyFormatters = buildDateFormatters("d", "M", "yyyy", '-', '/', '.');
  private static final List ymdFormatters = buildDateFormatters("yyyy", "M", "d", '-', '/', '.');
  private static final List mydFormatters = buildDateFormatters("M", "yyyy", "d", '-', '/', '.');
  private static final List dymFormatters = buildDateFormatters("d", "yyyy", "M", '-', '/', '.');
  private static final List ydmFormatters = buildDateFormatters("yyyy", "d", "M", '-', '/', '.');

  /**
   * A parse or instant-resolution failure arrives as DateTimeParseException from this overload and
   * becomes null, so callers test for null instead of catching.
   */
  private static Instant parseInstant(String value,
                                      DateTimeFormatter formatter) {
    try {
      return formatter.parse(value, Instant::from);
    } catch (DateTimeParseException ex) {
      return null;
    }
  }

  /**
   * The first formatter that succeeds wins, so list order decides the result; an empty list
   * returns null.
   */
  private static Instant parseInstantAny(String value,
                                         List formatters) {
    for (Object o : formatters) {
      DateTimeFormatter formatter = (DateTimeFormatter) o;
      final Instant parsed = parseInstant(value, formatter);
      if (parsed != null) {
        return parsed;
      }
    }
    return null;
  }

  private static boolean matchesAnyFormatter(String value,
                                             List formatters) {
    return parseInstantAny(value, formatters) != null;
  }

  /**
   * Empty cells are skipped; the result is true only when at least one cell is non-empty and every
   * non-empty cell parses. For example, ["", "3/4/2020"] against mdyFormatters is true, and an
   * all-empty column is false.
   */
  private static boolean allMatchFormatters(String[] values,
                                            List formatters) {
    int count = 0;
    try {
      for (int i = 0; i < values.length; i++) {
        if (!values[i].isEmpty()) {
          if (!matchesAnyFormatter(values[i], formatters)) {
            return false;
          } else {
            count++;
          }
        }
      }
    } catch (NumberFormatException e) {
      return false;
    }

    return count > 0;
  }

  /**
   * Same rule as allMatchFormatters: empty cells are ignored, at least one value is required, and
   * a null from parseIso rejects the column.
   */
  private static boolean isIsoDate(String[] values) {
    int count = 0;
    for (String s : values) {
      if (!s.isEmpty()) {
        if (null == InstantParser.parseIso(s)) {
          return false;
        } else {
          count++;
        }
      }
    }

    return count > 0;
  }

  private static Optional parseFieldType(String[] values) {
    // Empty when NumberUtils infers no numeric type, which lets inferType fall through to the
    // non-numeric checks.
    return NumberUtils.inferType(values).map(NumberUtils::fieldTypeOf);
  }

  private static boolean isObjectIdArray(String[] values) {
    int count = 0;
    for (int i = 0; i < values.length; i++) {
      if (!values[i].isEmpty()) {
        try {
          // The constructor throws IllegalArgumentException for text that is not a valid ObjectId,
          // so one bad non-empty cell rejects the whole column.
          new ObjectId(values[i]);
          count++;
        } catch (IllegalArgumentException e) {
          return false;
        }
      }
    }

    return count > 0;
  }

  private static boolean isBooleanArray(String[] values) {
    int count = 0;
    for (int i = 0; i < values.length; i++) {
      if (!values[i].isEmpty()) {
        // Case-insensitive, so "TRUE" and "False" count, while "yes" or "1" reject the column.
        if (!values[i].toLowerCase().equals("false") && !values[i].toLowerCase().equals("true")) {
          return false;
        } else {
          count++;
        }
      }
    }

    return count > 0;
  }

  /**
   * Order matters: numeric inference runs first, then ObjectId, boolean, ISO date, and the date
   * orders. A value such as 03/04/2020 fits both month-day-year and day-month-year; unless an
   * earlier check accepts it, MDY is tried first and wins. A column of only empty cells fails
   * every check and becomes STRING.
   */
  public static BsonTypeMapping inferType(String[] values) {
    final Optional fieldType = parseFieldType(values);

    if (fieldType.isPresent()) {
      return BsonTypeMapping.valueOf((FieldType) fieldType.get());
    } else if (isObjectIdArray(values)) {
      return BsonTypeMapping.OBJECTID;
    } else if (isBooleanArray(values)) {
      return BsonTypeMapping.BOOLEAN;
    } else if (isIsoDate(values)) {
      return BsonTypeMapping.DATE_ISO;
    } else if (allMatchFormatters(values, localeFormatters)) {
      return BsonTypeMapping.DATE_LOCALE;
    } else if (allMatchFormatters(values, mdyFormatters)) {
      return BsonTypeMapping.DATE_MDY;
    } else if (allMatchFormatters(values, dmyFormatters)) {
      return BsonTypeMapping.DATE_DMY;
    } else if (allMatchFormatters(values, ymdFormatters)) {
      return BsonTypeMapping.DATE_YMD;
    } else if (allMatchFormatters(values, mydFormatters)) {
      return BsonTypeMapping.DATE_MYD;
    } else if (allMatchFormatters(values, dymFormatters)) {
      return BsonTypeMapping.DATE_DYM;
    } else if (allMatchFormatters(values, ydmFormatters)) {
      return BsonTypeMapping.DATE_YDM;
    } else {
      return BsonTypeMapping.STRING;
    }
  }

  /**
   * For each separator, this adds three ParsingDateFormats variants plus a date-only formatter
   * that defaults the time to midnight UTC. For example, ("M", "d", "yyyy", '-', '/', '.') yields
   * the patterns M-d-yyyy, M/d/yyyy and M.d.yyyy, 12 formatters in all.
   */
  private static List buildDateFormatters(String f1, String f2, String f3, char... sep) {
    List formatters = new ArrayList<>();
    for (char aSep : sep) {

      final String format = f1 + aSep + f2 + aSep + f3;

      formatters.add(ParsingDateFormats.utcMillisFormatter(format));
      formatters.add(ParsingDateFormats.utcSecondsFormatter(format));
      formatters.add(ParsingDateFormats.utcMinutesFormatter(format));

      final DateTimeFormatter defaultsFormatter = new DateTimeFormatterBuilder()
        .appendPattern(format)
        .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
        .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
        .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
        .toFormatter()
        .withZone(ZoneId.of("UTC"));

      formatters.add(defaultsFormatter);
    }
    return Collections.unmodifiableList(formatters);
  }

  /**
   * The order is millis, seconds, no seconds, then defaults.
   */
  private static List utcFormatters(String timezone) {
    List formatters = new ArrayList<>();
    formatters.add(ParsingDateFormats.parsingMillisFormatter(timezone));
    formatters.add(ParsingDateFormats.parsingFormatter(timezone));
    formatters.add(ParsingDateFormats.parsingNoSecondsFormatter(timezone));
    formatters.add(ParsingDateFormats.parsingFormatterWithDefaults(timezone));
    return Collections.unmodifiableList(formatters);
  }

  /**
   * Any exception, such as a malformed number or ObjectId, yields (STRING, original value), so one
   * bad cell does not abort the import. For example, a NUMBER_INT mapping with "12.5" makes
   * Integer.parseInt throw and returns (STRING, "12.5").
   */
  public static Pair parseValue(BsonTypeMapping mapping, String value) {

    try {
      final FieldType type = mapping.type;
      if (type == FieldType.NUMBER) {
        return new Pair<>(FieldType.NUMBER, Double.parseDouble(value));
      } else if (type == FieldType.NUMBER_INT) {
        return new Pair<>(FieldType.NUMBER_INT, Integer.parseInt(value));
      } else if (type == FieldType.NUMBER_LONG) {
        return new Pair<>(FieldType.NUMBER_LONG, Long.parseLong(value));
      } else if (type == FieldType.NUMBER_DECIMAL) {
        return new Pair<>(FieldType.NUMBER_DECIMAL, Decimal128.parse(value));
      } else if (type == FieldType.BOOLEAN) {
        // Boolean.parseBoolean does not throw; any text other than a case-insensitive "true" gives
        // false.
        return new Pair<>(FieldType.BOOLEAN, Boolean.parseBoolean(value));
      } else if (type == FieldType.DATE) {
        final Instant instant;
        // An ISO hint goes through InstantParser; every other hint reuses the formatter list that
        // matched during inference.
        if (DateParseHint.DATE_ISO.equals(mapping.hint)) {
          instant = InstantParser.parseIso(value);
        } else {
          instant = parseInstantAny(value, formattersFor(mapping.hint));
        }

        // When no formatter accepts the value, it is kept as a string rather than dropped.
        if (instant == null) {
          return new Pair<>(FieldType.STRING, value);
        } else {
          return new Pair<>(FieldType.DATE, Date.from(instant));
        }
      } else if (type == FieldType.OBJECT_ID) {
        return new Pair<>(FieldType.OBJECT_ID, new ObjectId(value));
      } else {
        return new Pair<>(FieldType.STRING, value);
      }
    } catch (Exception e) {
      return new Pair<>(FieldType.STRING, value);
    }
  }

  public static Optional parseValueOrEmpty(BsonTypeMapping targetBsonType, String value, CsvOptions.EmptyFieldImportStrategy emptyFieldStrategy) {
    // Empty cells are handed to the strategy, which may return an empty Optional; a non-empty cell
    // always yields a pair.
    return value.isEmpty() ? emptyFieldStrategy.makePair() : Optional.of(parseValue(targetBsonType, value));
  }

  private static List formattersFor(DateParseHint hint) {
    // Calling equals on the constant tolerates a null hint; an unlisted or null hint gets an empty
    // list, so parseValue falls back to STRING.
    if (DateParseHint.DATE_MDY.equals(hint)) {
      return mdyFormatters;
    } else if (DateParseHint.DATE_DMY.equals(hint)) {
      return dmyFormatters;
    } else if (DateParseHint.DATE_YMD.equals(hint)) {
      return ymdFormatters;
    } else if (DateParseHint.DATE_MYD.equals(hint)) {
      return mydFormatters;
    } else if (DateParseHint.DATE_DYM.equals(hint)) {
      return dymFormatters;
    } else if (DateParseHint.DATE_YDM.equals(hint)) {
      return ydmFormatters;
    } else if (DateParseHint.DATE_LOCALE.equals(hint)) {
      return localeFormatters;
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Builds a map of parent paths and their direct children's index.
   * e.g. ["a.0", "a.1", "b.0"] would lead to <"a", [<0, 0>, <1, 1>]>, <"b", [<0, 2>]>.
   * This results in an automatic detection of arrays since we know the length of the children.
   *
   * @param paths The paths of the CSV header
   * @return map of all parent paths
   */
  protected static Map indexedPrefixes(List<String> paths) {
    // Maps each parent path to its child-index map, which goes from array index to header column.
    final Map prefixes = new HashMap<>();
    for (String key : paths) {
      final Collection<String> prefixesOfKey = prefixesOf(key);
      if (prefixesOfKey.isEmpty()) {
        continue;
      }

      for (String prefix : prefixesOfKey) {
        // Skips prefixes already accepted; a rejected prefix is not recorded, so it is recomputed
        // for later keys.
        if (prefixes.containsKey(prefix)) {
          continue;
        }

        final Map children = indexChildren(prefix, paths);
        // Only parents whose indexes run exactly from 0 to n-1 count as arrays; for example, "a.0"
        // and "a.2" give keys {0, 2}, so "a" is dropped.
        if (isContiguous(children)) {
          prefixes.put(prefix, children);
        }
      }
    }
    return prefixes;
  }

  protected static Map indexChildren(String prefix, List<String> paths) {
    // The cursor counts every path, not only children, so the stored value is the header column.
    // For example, ["x", "a.0", "a.1.b"] with prefix "a" gives {0 -> 1, 1 -> 2}; a repeated index
    // overwrites the earlier column.
    int cursor = 0;
    final HashMap ret = new HashMap<>();
    // to extract the first element
    final Pattern pattern = Pattern.compile("(^)([^\\.]+)(\\.|$)");

    // assign to each index its array position
    for (String s : paths) {
      try {
        // Requiring the dot keeps "ab.0" from counting as a child of "a".
        if (s.startsWith(prefix + ".") && s.length() > prefix.length()) {
          // remove the prefix to focus on children
          final String relativePath = s.substring(prefix.length() + 1, s.length());

          final Matcher m = pattern.matcher(relativePath);
          // Group 2 is the first segment of the relative path, up to the next dot or the end.
          if (m.find()) {
            // A non-numeric segment such as "name" throws here and yields an empty map, which
            // isContiguous rejects.
            ret.put(Integer.parseInt(m.group(2)), cursor);
          }
        }
      } catch (NumberFormatException e) {
        // not an array
        return new HashMap<>();
      }
      cursor++; // update the position in the original array -> will lead to an "index band"
    }

    return ret;
  }

  protected static Boolean isContiguous(Map indexes) {
    // Null or empty means there are no array children.
    if (indexes == null || indexes.isEmpty()) {
      return false;
    }

    final Set keys = indexes.keySet();
    // True only when the keys are exactly 0 to size-1; {0, 1, 2} passes and {1, 2} fails.
    for (Integer cursor = 0; cursor < keys.size(); cursor++) {
      if (!keys.contains(cursor)) {
        return false;
      }
    }

    return true;
  }

  protected static Collection<String> prefixesOf(String input) {
    final ArrayList<String> ret = new ArrayList<>();

    // Each dot ends one prefix, in order: "a.b.c" gives ["a", "a.b"], a path without a dot gives
    // an empty list, and "a..b" gives ["a", "a."].
    for (int i = 0; i < input.length(); i++) {
      if (input.charAt(i) == '.') {
        ret.add(input.substring(0, i));
      }
    }

    return ret;
  }

  /**
   * Tells if the given list of paths follow the following contract:
   * - no leading nor trailing dots
   * - no prefixes conflict, e.g. no one element of the collection can be a parent of another one
   *
   * @param paths The paths to verify.
   * @return true if the path set is valid.
   */
  public static boolean isPathSetValid(List<String> paths) {
    if (paths == null) {
      // A null list counts as valid.
      return true;
    }

    // nodes holds full paths and leaves holds their prefixes; a path may not repeat either one.
    // ["a.b", "a"] fails because "a" is already a prefix, ["a", "a.b"] fails because "a" is
    // already a path, and ["x", "x"] fails as a duplicate.
    final Set nodes = new HashSet<>();
    final Set leaves = new HashSet<>();

    for (String path : paths) {
      // can not start or end with a dot
      if (path.endsWith(".") || path.startsWith(".")) {
        return false;
      }

      // check for prefix conflict
      if (leaves.contains(path) || nodes.contains(path)) {
        return false;
      }


      Collection<String> prefixes = prefixesOf(path);
      for (String prefix : prefixes) {
        // can not end with a dot
        if (prefix.endsWith(".")) {
          return false;
        }

        // can not have a prefix conflict
        if (nodes.contains(prefix)) {
          return false;
        }

        leaves.add(prefix);
      }

      nodes.add(path);
    }

    return true;
  }

  /**
   * Raw implementation of Array join.
   *
   * @param arr A string array.
   * @param i   Array lower bound (inclusive).
   * @param j   Array upper bound (inclusive).
   * @return The concatenation of all values, joined by the "." character.
   * @throws IndexOutOfBoundsException if `j` value is not a valid index of `arr`.
   */
  static String joinRange(String[] arr, int i, int j) {
    // i is not checked; when i > j the loop does nothing and only arr[j] is returned. For example,
    // (["a", "b", "c"], 0, 1) gives "a.b".
    if (j >= arr.length) {
      throw new IndexOutOfBoundsException("Array is smaller than end index");
    }
    String s = "";
    for (int k = i; k < j; k++) {
      s += arr[k] + ".";
    }
    return s + arr[j];
  }

  /**
   * Rewrites a message naming a quoted key and a bracketed list ("in [...]") so that it
   * lists the 1-based column positions at which the key occurs in that list.
   *
   * @param command The original message.
   * @return The rewritten message, or the original one if the key does not occur in the list.
   */
  static String addColumnIndexes(String command) {
    StringBuilder sb = new StringBuilder();
    // The key runs from just after the first double quote to one character before " in [",
    // trimmed; the list text stops two characters before the last "]" and is split on commas.
    String key = command.substring(command.indexOf("\"") + 1, command.indexOf(" in [") - 1).trim();
    List l = Arrays.asList(command.substring(command.indexOf("in [") + 4, command.lastIndexOf("]") - 2).split(","));

    List<Integer> indexes = new ArrayList<>();

    // Columns are numbered from 1, and every occurrence of the key is recorded.
    for (int i = 0; i < l.size(); i++) {
      if (key.equals(((String) l.get(i)).trim())) {
        indexes.add(i + 1);
      }
    }

    if (!indexes.isEmpty()) {
      // Keeps the text up to "in " with its first colon removed; for the items [x, y, x] and key
      // x, the result ends with "columns: [1, 3]".
      sb.append(command.substring(0, command.indexOf("in [") + 3).replaceFirst(":", ""));
      sb.append("columns: [");
      for (Integer i : indexes) {
        sb.append(i).append(", ");
      }
      // Removes the trailing ", " left by the loop.
      sb.delete(sb.length() - 2, sb.length());
      sb.append("]");
      return sb.toString();
    }

    return command;
  }

}
