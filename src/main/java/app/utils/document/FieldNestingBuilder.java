package app.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.utils.ComputingMap;

/**
 * A helper class which sorts leaf nodes into hierarchical nested objects and arrays, in accordance with the
 * {@link ArrayDetectionMode} enum.
 */
public class FieldNestingBuilder {

  /**
   * Splits off the first segment: "a.b.c" gives "a" and "b.c". There is no match without a dot,
   * with a leading dot, or with nothing after the first dot.
   */
  private static final Pattern firstSegmentPattern = Pattern.compile("^([^.]+)[.](.+)$");

  /**
   * Allows a plain first segment followed only by numeric segments. "tags.0.1" passes, while
   * "tags.x" and "$tags.0" fail. The empty string also passes.
   */
  private static final Pattern validSegmentPattern = Pattern.compile("^([^.$][^.]*([.]([0-9]+))*)?$");

  /**
   * Dot-separated digits only: "0" and "3.1" pass, while "", "-1" and "1." fail.
   */
  private static final Pattern numericIndexPattern = Pattern.compile("^[0-9]+([.]([0-9]+))*$");

  /**
   * Every segment must be non-empty and must not start with '$'. "a.b" passes, while "a..b", ".a"
   * and "a.$b" fail. The empty string passes.
   */
  private static final Pattern validPathPattern = Pattern.compile("^([^.$][^.]*([.]([^.$][^.]*))*)?$");

  protected final ArrayDisplayOptions options;

  /**
   * Does the underlying ArrayDisplayOptions enable detection of arrays using numeric indexes in field names?
   */
  protected final boolean indexDetectionEnabled;

  /**
   * Basic constructor
   *
   * @param options The ArrayDisplayOptions instance
   *
   * @see  #options
   */
  public FieldNestingBuilder(final ArrayDisplayOptions options) {
    super();
    this.options = options;
    // options must not be null. This flag is fixed here, while options.isDetectEnabled() is read
    // again on every call.
    indexDetectionEnabled = options.getDetectMode() != ArrayDetectionMode.DO_NOT_DETECT;

  }

  /**
   * Self-explanatory
   *
   * @return The ArrayDisplayOptions used for nesting operations
   */
  public ArrayDisplayOptions getOptions() {
    return options;
  }

  /**
   * Helper predicate function checks if a String represents a numeric index (leaf node components are all integers)
   * using a regular expression.
   *
   * @param  val String to test
   *
   * @return     Whether the value can be interpreted as a pure numeric index
   *
   * @see        #numericIndexPattern
   */
  private static boolean isNumericIndex(final String val) {
    // The pattern is anchored at both ends, so find() must match the whole string.
    return numericIndexPattern.matcher(val).find();
  }

  /**
   * Expands a dot-notation path string to its proper prefixes.
   *
   * @param  path A dot-notation path string such as {@code foo.bar.baz}
   *
   * @return      The prefixes of the path - {@code foo} and {@code foo.bar}
   *
   * @see         #firstSegmentPattern
   */
  static Set<String> expandPathPrefixes(String path) {
    final Set<String> prefixes = new HashSet<>();
    String prefix = "";

    // A null path, or one without a dot, yields an empty set. The last segment itself is never
    // added.
    while (path != null) {
      Matcher m = firstSegmentPattern.matcher(path);
      if (m.find()) {
        final String segment = m.group(1);
        path = m.group(2);

        // Do not prefix with period if there is no prefix yet
        prefix += prefix.isEmpty() ? segment : "." + segment;
        prefixes.add(prefix);

      } else {
        break;
      }
    }

    return prefixes;
  }

  /**
   * Take a stream of paths and return only those which collide with others in the stream: duplicates and, with
   * prefix expansion, paths which are a prefix of another path or have another path as a prefix.
   *
   * @param  stream         Stream of path strings to check for collisions
   * @param  expandPrefixes Should collisions include prefixes - should {@code foo.bar} collide with {@code foo.bar.baz}
   *
   * @return                Redundant/conflicting path strings
   */
  static Set<String> findRedundantPaths(final Stream<String> stream, final boolean expandPrefixes) {
    // touched holds prefixes of paths already seen; collisionCheck holds the paths themselves.
    final HashSet<String> touched = new HashSet<>();
    final HashSet<String> collisionCheck = new HashSet<>();
    final LinkedHashSet<String> collisions = new LinkedHashSet<>();

    // Reverse order - a path is visited before its own prefixes
    stream
        .sorted(Comparator.reverseOrder())
        .forEach((key) -> {

          // Example: for "a.b", "a.b", "a" in this order, the first "a.b" is recorded, the second
          // is reported as a duplicate, and "a" is reported because it is in touched. Of a prefix
          // pair, the shorter path is the one reported.
          if (!collisionCheck.contains(key) && !touched.contains(key)) {
            // Record the key and continue
            collisionCheck.add(key);

            if (expandPrefixes) {
              // Check and record all absolute prefixes - "foo.bar" from "foo.bar.baz", etc.
              final Set<String> prefixes = expandPathPrefixes(key);
              if (prefixes.stream().anyMatch(collisionCheck::contains)) {
                collisions.add(key);
              } else {
                touched.addAll(prefixes);
              }
            }
          } else {
            // collisions is a set, so a path repeated three times is listed once.
            collisions.add(key);
          }
        });

    return collisions;
  }

  /**
   * Validate a set of field names against a set of configured ArrayDisplayOptions for nesting.
   *
   * <p>
   * The object passed to this method must be a {@link Collection} of {@code Strings}. This object must not be null.
   * If the validation fails, an {@link InvalidFieldNameException} will be thrown.
   *
   * @param  paths                   The paths to validate for nesting operations
   *
   * @throws InvalidFieldNameException Thrown if any {@code paths} object is invalid according to the configured
   *                                 {@link ArrayDisplayOptions}.
   */
  public void validateFieldNames(final Collection<String> paths) throws InvalidFieldNameException {

    // Copy so the removals below never change the caller's collection.
    final Collection<String> pathsToNest = new ArrayList<>(paths);
    final boolean detectEnabled = options.isDetectEnabled();

    List<String> dollarCollisions = pathsToNest.stream()
        .filter(v -> v.startsWith("$"))
        .collect(Collectors.toList());

    // Paths starting with '$' are removed first so no other category reports them again.
    pathsToNest.removeAll(dollarCollisions);

    List<String> invalidSegments = Collections.emptyList();
    List<String> dottedMongoNames = Collections.emptyList();

    // Three modes follow: index detection without object nesting, no nesting at all, and object
    // nesting.
    if (indexDetectionEnabled && !detectEnabled) {
      // Index detection only - dotted segments must be numeric indexes
      invalidSegments = pathsToNest.stream()
          .filter(key -> !validSegmentPattern.matcher(key).find())
          .collect(Collectors.toList());

      pathsToNest.removeAll(invalidSegments);
    } else if (!detectEnabled) {
      // No array detection options and no document nesting - keys must not be dotted
      dottedMongoNames = pathsToNest.stream()
          .filter((key) -> key.contains("."))
          .collect(Collectors.toList());
      pathsToNest.removeAll(dottedMongoNames);
    }

    else {
      // Dot-notation path string validation
      // "foo" or "foo.bar" or "foo.bar.baz" - all fine
      // "." or "foo." or ".bar" - all invalid
      pathsToNest.stream()
          .filter(v -> !validPathPattern.matcher(v).find())
          .forEach(dollarCollisions::add);

      // Paths failing the pattern are reported together with the '$' paths.
      pathsToNest.removeAll(dollarCollisions);
    }

    // Prefix collisions count when object nesting or index detection is on; otherwise only duplicates collide.
    final Set<String> collisions =
        findRedundantPaths(
            pathsToNest.stream(),
            options.isDetectEnabled() || indexDetectionEnabled);

    pathsToNest.removeAll(collisions);

    // All categories are gathered before throwing, so one exception lists every problem.
    if (!Stream
        .of(dollarCollisions, invalidSegments, dottedMongoNames, collisions)
        .allMatch(Collection::isEmpty)) {
      throw new InvalidFieldNameException(
          dollarCollisions,
          dottedMongoNames,
          invalidSegments,
          collisions);
    }
  }

  /**
   * Nests a list of DocumentFields into nested array and object fields, then adds them to a root DocumentField2
   * instance. If nesting is disabled or fails, the fields are added unchanged.
   *
   * <p>
   * Refer to the {@link #nestFields(List)} method for more information on the nesting process.
   *
   * @param  fields List of fields to nest into objects or arrays
   *
   * @return        The fields, nested in accordance with the ArrayDisplayOptions
   *
   * @see           #nestFields(List)
   */
  public DocumentField2 toDocument(final List<DocumentField> fields) {

    if (options.isDetectEnabled() || indexDetectionEnabled) {
      try {
        final DocumentField2 document = new DocumentField2();
        nestFields(fields).getChildren().forEach(document::addChild);
        return document;
      } catch (NoSuchElementException nse) {
        // nestFields signals a structure it cannot nest with NoSuchElementException; the input
        // list is then added flat.
        final DocumentField2 document = new DocumentField2();
        fields.forEach(document::addChild);
        return document;
      }
    } else {
      final DocumentField2 document = new DocumentField2();
      fields.forEach(document::addChild);
      return document;
    }
  }

  /**
   * A recursive field-nesting method which can take a list of leaf-type nodes with dot-notation field names,
   * nesting the fields into their own ObjectField or ArrayField instances according to the configured
   * {@link ArrayDisplayOptions}.
   *
   * <p>
   * Numeric indexes will be handled according to the specified ArrayDetectionMode.
   *
   * @param  fields List of fields to nest
   *
   * @return        The nested field, either an ArrayField or an ObjectField.
   *
   * @see           ArrayDetectionMode
   */
  @SuppressWarnings("unchecked")
  protected BaseField nestFields(final List<DocumentField> fields) throws NoSuchElementException {

    // Keyed by field name and kept in insertion order. A later field with the same name replaces
    // an earlier one.
    final Map<String, DocumentField> remaining =
        new LinkedHashMap<>(fields.size());

    // The factory gives each new prefix an empty list, which the get below relies on.
    final Map<String, List<DocumentField>> nesting =
        new ComputingMap(new LinkedHashMap<>(), (key) -> new ArrayList<>());

    for (DocumentField f : fields) {

      final Matcher m = firstSegmentPattern.matcher(f.getName());

      if (m.find()) {
        String prefix = m.group(1);
        final String remainder = m.group(2);
        // && binds tighter than ||. With object nesting every dotted name is split; otherwise only
        // names whose remainder is numeric, such as "tags.0".
        if (options.isDetectEnabled() || indexDetectionEnabled && isNumericIndex(remainder)) {
          // The field loses its first segment before recursion; the fallback below puts it back.
          f.setName(remainder);
          ((List) nesting.get(prefix)).add(f);
          continue;
        }
      }
      remaining.put(f.getName(), f);
    }

    // Nest fields
    for (Map.Entry<String, List<DocumentField>> entry : nesting.entrySet()) {
      final String key = entry.getKey();
      final List<DocumentField> nestedFields = entry.getValue();
      if (!options.isDetectEnabled() && !indexDetectionEnabled) {
        nestedFields.forEach((field) -> {
          field.setName(key + "." + field.getName());
          remaining.put(field.getName(), field);
        });
        continue;
      }

      DocumentField nested;
      try {
        // Recursion - add nested fields to nesting map
        nested = nestFields(nestedFields);
        // A result the options do not allow is handled like a failed recursion.
        if ((!indexDetectionEnabled && nested instanceof ArrayField)
            || (!options.isDetectEnabled() && nested instanceof ObjectField)) {
          throw new NoSuchElementException();
        }

      } catch (NoSuchElementException ignore) {
        nestedFields.forEach((field) -> {
          // Restores the full name ("tags" and "x" give "tags.x") and keeps the field flat at this
          // level.
          field.setName(key + "." + field.getName());
          remaining.put(field.getName(), field);
        });
        continue;
      }
      // Rename nested field to key to eliminate the dot-notation with just the parent field name
      nested.setName(key);
      remaining.put(key, nested);
    }

    // An empty remaining map also passes allMatch, so with index detection on it becomes an empty
    // array.
    if (indexDetectionEnabled && remaining.keySet().stream().allMatch(FieldNestingBuilder::isNumericIndex)) {
      final Map<Integer, DocumentField> indexedEntries = new HashMap<>();
      // Keys like "07" and "7" parse to the same index, and the later value wins. An index beyond
      // int range makes parseInt throw NumberFormatException.
      try {
        remaining.values().forEach(v -> indexedEntries.put(Integer.parseInt(v.getName()), v));
      } catch (NumberFormatException nfe) {
        throw new NoSuchElementException();
      }

      final ArrayField array = new ArrayField("");

      switch (options.getDetectMode()) {
        case REMOVE_EMPTY:
          // Elements are sorted by index, empty ones are dropped, and gaps are closed: non-empty
          // values at indexes 0, 2 and 5 end up at positions 0, 1 and 2.
          indexedEntries.entrySet().stream()
              .sorted(Comparator.comparing(Map.Entry::getKey))
              .map(Map.Entry::getValue)
              .filter(DocumentField::isNotEmpty)
              .forEach(array::add);
          break;
        case SQUASH:
          // Like REMOVE_EMPTY, but empty elements are kept.
          indexedEntries.entrySet().stream()
              .sorted(Comparator.comparing(Map.Entry::getKey))
              .map(Map.Entry::getValue)
              .forEach(array::add);
          break;
        case EXACT:
          // Gaps are filled with NULL fields: indexes 0 and 2 give three elements, with the middle
          // one NULL. An index above 1500000, the most nulls MongoDB pads an array with, cannot be
          // nested, like one beyond int range.
          if (indexedEntries.keySet().stream().anyMatch(i -> i > 1500000)) {
            throw new NoSuchElementException();
          }
          int idx = 0;
          while (!indexedEntries.isEmpty()) {
            DocumentField element = indexedEntries.remove(idx++);
            if (element == null) {
              element = new DocumentField("", FieldType.NULL, null);
            }
            array.add(element);
          }
          break;
        default:
          throw new NoSuchElementException();
      }

      return array;
    } else {
      final ObjectField object = new ObjectField("");
      remaining.values().forEach(object::addChild);
      return object;
    }
  }
}
