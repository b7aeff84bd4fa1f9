/*
 * Pairs a map of field values with two key sets and renders the map as two comma-separated
 * strings, one of keys and one of values. The key sets start empty and their getters return the
 * live sets, so callers fill them; totalCounts then adds them up across many mappings.
 */
package app.compare;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

import t3.utils.uuid.BsonUtils;
import t3.utils.datefilter.StringEscaper;

public class FieldMapping
{
  private Map values;
  private Set sourceKeys;
  private Set targetKeys;
  private BsonUtils formatter = new BsonUtils();

  public FieldMapping(Map values) {
    // The map is kept by reference, not copied.
    this.values = values;
    this.sourceKeys = new HashSet();
    this.targetKeys = new HashSet();
  }

  public Object getValue(String name) {
    return this.values.get(name);
  }

  public Set getSourceKeys() {
    return this.sourceKeys;
  }

  public Set getTargetKeys() {
    return this.targetKeys;
  }

  public Pair formatPair() {
    // Keys and values are written in the map's iteration order, so the two strings line up entry
    // by entry. Each item passes through BsonUtils.formatValue and then the text escaper. An empty
    // map yields a pair of empty strings.
    StringBuilder sb1 = new StringBuilder();
    StringBuilder sb2 = new StringBuilder();
    boolean first = true;
    for (String s : (Set<String>) values.keySet()) {
      if (!first) {
        sb1.append(", ");
        sb2.append(", ");
      }
      else {
        first = false;
      }
      sb1.append(StringEscaper.TextEscaper.escape(formatter.formatValue(s)));
      sb2.append(StringEscaper.TextEscaper.escape(formatter.formatValue(values.get(s))));
    }
    return new Pair(sb1.toString(), sb2.toString());
  }

  public static Pair totalCounts(Collection set) {
    // Only many-to-many sides are counted: a mapping adds its source key count when it has more
    // than one target key, and its target key count when it has more than one source key. For
    // example, 1 source key and 3 target keys add 1 to the source total and 0 to the target total.
    int sourceTotal = 0;
    int targetTotal = 0;
    for (FieldMapping fm : (Collection<FieldMapping>) set) {
      if (fm.getTargetKeys().size() > 1) {
        sourceTotal += fm.getSourceKeys().size();
      }
      if (fm.getSourceKeys().size() > 1) {
        targetTotal += fm.getTargetKeys().size();
      }
    }
    return new Pair(sourceTotal, targetTotal);
  }
}
