package app.utils.docsview.tableview;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import app.utils.docsview.KeyOrder;

class ColumnComparators {

  private ColumnComparators() {}

  /**
   * Both orderings put the id column (idFieldName) first, because false sorts before true. Natural
   * otherwise keeps the input order, since a stable sort treats every other pair as equal.
   */
  public static Comparator simpleComparator(KeyOrder columnOrderPolicy, String idFieldName) {
    switch (columnOrderPolicy) {
      case Alphabetical:
        return Comparator.comparing((String c) -> isNotIdColumn(c, idFieldName)).thenComparing(String::compareTo);
      case Natural:
        return Comparator.comparing((String c) -> isNotIdColumn(c, idFieldName));
      default:
        throw new IllegalArgumentException(
            "Simple comparator is only supported for Natural and Alphabetical column order policies");
    }
  }

  /**
   * Sort keys in order: the id column (idFieldName) first, then columns with a path entry, then path index, then name or
   * list position. For example, with "a" at index 2 and no entry for "a.b.c", the loop tries "a.b"
   * and then "a", so "a.b.c" gets 2.
   */
  public static Comparator comparatorFor(
      Map paths, List columnNames, KeyOrder columnOrderPolicy, String idFieldName) {
    Map remappedPaths = new HashMap<>(paths);
    Map columnIndicies = new HashMap<>();

    for (int i = 0; i < columnNames.size(); ++i) {
      final String columnName = (String) columnNames.get(i);
      columnIndicies.put(columnName, i);

      // a nested column without its own entry takes the position of its nearest mapped ancestor
      if (!remappedPaths.containsKey(columnName)) {
        List pathList = Arrays.asList(columnName.split("\\."));

        // Stops at j > 0, so a name is never matched to itself.
        for (int j = pathList.size() - 1; j > 0; --j) {
          int idx = (Integer) remappedPaths.getOrDefault(String.join(".", pathList.subList(0, j)), -1);
          if (idx >= 0) {
            remappedPaths.put(columnName, idx);
            break;
          }
        }
      }
    }

    Comparator<String> result =
        Comparator.comparing((String c) -> isNotIdColumn(c, idFieldName))
            .thenComparing(notInPathMap(remappedPaths))
            .thenComparing(pathDepth(remappedPaths));
    return columnOrderPolicy == KeyOrder.Alphabetical
        ? result.thenComparing(String::compareTo)
        : result.thenComparing(listIndex(columnIndicies));
  }

  private static boolean isNotIdColumn(String columnName, String idFieldName) {
    return !columnName.equals(idFieldName);
  }

  private static Function notInPathMap(Map pathMap) {
    return columnName -> !pathMap.containsKey(columnName);
  }

  private static Function pathDepth(Map pathMap) {
    return columnName -> pathMap.getOrDefault(columnName, -1);
  }

  /**
   * Names not in the list get -1 and so sort before every listed name.
   */
  private static Function listIndex(Map positions) {
    return columnName -> positions.getOrDefault(columnName, -1);
  }
}
