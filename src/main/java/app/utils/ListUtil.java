/*
 * Helpers that make names unique, ignoring case, by appending a number in parentheses.
 * renameDuplicates renames items in place through a KeyedStore, grouping them by serialized key.
 * dedupeNames returns new names for a selection checked against an existing list, and uniqueName
 * does the same for one tab name. dedupeNames and numberedName share the static counts map, which
 * dedupeNames clears at the start of each call.
 */
package app.utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ListUtil {
    private static final HashMap<String, Integer> counts = new HashMap<>();

    public static void renameDuplicates(Collection editables, KeyedStore elfName) {
        Map<String,Map<String, Integer>>  recs = new HashMap<>();
        // The first pass trims each name, writes the trimmed name back and registers its
        // lower-case form with count 0 under the item's key.
        editables.forEach(ed -> {
            String elf = elfName.serialize(ed);
            Map<String, Integer> elfCollections = recs.getOrDefault(elf, new HashMap<>());
            String col = elfName.deserialize(ed).trim();
            elfName.store(ed, col);
            elfCollections.put(col.toLowerCase(), 0);
            recs.put(elf, elfCollections);
        });

        for (Object ed : editables) {
            String colName = elfName.deserialize(ed);
            String lcName = colName.toLowerCase();
            Map<String, Integer> elfCollections = recs.get(elfName.serialize(ed));
            int num = elfCollections.get(lcName);
            // A count above 0 means an earlier item in the group already took this name, so a
            // numbered variant is stored; two items named "Logs" become "Logs" and "Logs (1)".
            if (num > 0) {
                String adj = colName + " (" + num + ")";
                while (elfCollections.containsKey(adj.toLowerCase())) {
                    adj = colName + " (" + num++ + ")";
                }
                elfCollections.put(lcName, num);
                lcName = adj.toLowerCase();
                elfName.store(ed, adj);
            }
            elfCollections.put(lcName, 1);
        }
    }

    public static List dedupeNames(List<String> selectedNames, List<String> allNames) {
        counts.clear();
        List<String> lowerAllNames = allNames.stream().map(t -> t.trim().toLowerCase()).collect(Collectors.toList());
        List<String> results = new ArrayList<>();
        selectedNames.forEach(s -> {
            boolean duplicate = lowerAllNames.contains(s.trim().toLowerCase());
            if (duplicate) {
                Pattern p = Pattern.compile("\\([0-9]+\\)$");
                Matcher m = p.matcher(s);
                // A name that already ends in "(n)" continues from n: "Report (2)" becomes "Report
                // (3)" unless that name is taken, and counts remembers the last number used for
                // each base name.
                if (m.find()) {
                    String orig = "";
                    if (m.start() > 0)
                        orig = s.substring(0, m.start() - 1);
                    int num = counts.getOrDefault(orig, Integer.parseInt(m.group(0).replaceAll("\\((.*?)\\)", "$1")));
                    s = numberedName(orig, num + 1, lowerAllNames);
                } else {
                    Integer num = counts.getOrDefault(s, 1);
                    if (num > 1)
                        num = num + 1;
                    s = numberedName(s, num, lowerAllNames);
                }
            }

            results.add(s);
            // Each result joins the list it is checked against, so later selections in the same
            // call cannot reuse it.
            lowerAllNames.add(s.trim().toLowerCase());
        });

        return results;
    }


    private static String numberedName(String s, Integer num, List lowerAll) {
        String copyName;
        do {
            copyName = MessageFormat.format("{0} ({1})", s, num);
            counts.put(s, num);
            num++;
        } while (lowerAll.contains(copyName.trim().toLowerCase()));

        return copyName;
    }

    public static String uniqueName(String tabName, Collection<String> tabNames) {
        String uniqueName = tabName;
        int tick = 0;
        // Numbering starts at 1: with "Query" and "query (1)" taken, the result is "Query (2)".
        while (tabNames.stream().map(String::toLowerCase).toList().contains(uniqueName.toLowerCase())) {
            uniqueName = tabName + String.format(" (%s)", ++tick);
        }
        return uniqueName;
    }

}
