/*
 * Finds which of the given keys a map lacks, returned as a Guava set view.
 */
package app.utils.settings;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class FieldChecker {

  public static Set keysNotIn(Set keys, Map map) {
    Set intersection = Sets.intersection(keys, map.keySet());
    return Sets.difference(keys, intersection);
  }

}
