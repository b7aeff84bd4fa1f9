package app.compare;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;

/**
 * Ordered list of rules that decide which field paths are skipped during comparison.
 */
public class FieldMatcher implements Iterable<FieldMatchRule>
{
  // Field name is looked up by reflection in registerConverters
  private List<FieldMatchRule> kf = new ArrayList<>();

  public FieldMatcher() {
  }

  /**
   * Copies each rule, so later edits to the source matcher do not affect this one. A null source
   * gives an empty matcher.
   */
  public FieldMatcher(FieldMatcher fieldMatcher) {
    if (fieldMatcher == null) {
      return;
    }

    for (FieldMatchRule fieldMatchRule : fieldMatcher) {
      add(new FieldMatchRule(fieldMatchRule));
    }
  }

  public FieldMatcher(List fieldMatchRules) {
    if (fieldMatchRules == null) {
      return;
    }

    for (FieldMatchRule fieldMatchRule : (List<FieldMatchRule>) fieldMatchRules) {
      add(new FieldMatchRule(fieldMatchRule));
    }
  }

  /**
   * Returns the live list, so changes made through it affect this matcher.
   */
  public List getFields()
  {
    return kf;
  }

  public List toMaps()
  {
    List maps = new ArrayList();
    for (FieldMatchRule field : kf) {
      maps.add(field.toMap());
    }
    return maps;
  }

  public static FieldMatcher fromMaps(List maps)
  {
    List list = new ArrayList();
    for (Map map : (List<Map>) maps) {
      list.add(FieldMatchRule.fromMap(map));
    }
    return new FieldMatcher(list);
  }
  public FieldMatchRule get(int index) {
    return kf.get(index);
  }

  public void removeAt(int index) {
    kf.remove(index);
  }

  public void add(FieldMatchRule fieldMatchRule) {
    kf.add(fieldMatchRule);
  }

  public boolean isEmpty() {
    return kf.isEmpty();
  }

  public int size() {
    return kf.size();
  }

  public void clear() {
    kf.clear();
  }

  /**
   * Removes by identity, not equals, and only the first occurrence.
   */
  public void remove(Object o) {
    int indexToRemove = -1;
    for (int i = 0; i < kf.size(); i++) {
      if (kf.get(i) == o) {
        indexToRemove = i;
        break;
      }
    }
    if (indexToRemove != -1) {
      kf.remove(indexToRemove);
    }
  }

  public boolean matches(DocumentField element) {
    if (element == null) {
      return false;
    }
    return matchesName(element.getPath());
  }

  /**
   * ANY_OCCURRENCE matches the rule name as whole dotted segments anywhere in the path. "b.c"
   * matches "a.b.c.d" but not "ab.c" or "a.b.cd". Any other mode needs the exact full path.
   */
  public boolean matchesName(String s2) {


    for(FieldMatchRule rule : kf) {
      if (rule.matchType == PathMode.ANY_OCCURRENCE) {
        int loc = -1;
        do {
          loc = s2.indexOf(rule.fieldName, loc + 1);
          if (loc == -1) { break; } //We are done looking for the term. Next filter
          boolean indexIsValid = (loc == 0 || s2.charAt(loc - 1) == '.');
          indexIsValid = indexIsValid && (loc + rule.fieldName.length() >= s2.length() || s2.charAt(loc + rule.fieldName.length()) == '.');
          if (indexIsValid) {
            return true; //We are done looking for the term; we found it.
          }
        } while (true);
      } else if (rule.fieldName.equals(s2)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Iterator<FieldMatchRule> iterator() {
    return kf.iterator();
  }

  public static void registerConverters(XStream xstream)
  {
    try {
      // XStream writes this field under the alias "ey".
      xstream.aliasField("ey", FieldMatcher.class, FieldMatcher.class.getDeclaredField("kf").getName());
    }
    catch (NoSuchFieldException e) {
      Logger.error(e, "Field not found");
    }
  }
}
