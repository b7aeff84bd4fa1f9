/*
 * Holds the root settings nodes and a map from keyword to the set of nodes tagged with it. find
 * walks the tree from the roots by category. search returns every node whose keyword contains the
 * lowercased query. The index starts empty and is filled through addKeywords.
 */
package t3.utils.gui.preferences;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SettingsSearch {

    private Map keywordIndex = new HashMap();
    private Set nodes;

    public SettingsSearch(Set nodes) {
        this.nodes = nodes;
    }

    public SettingsNode find(SettingsCategory category) {
        // pop takes from the front and addAll appends to the back, so nodes are checked
        // breadth-first. The first node whose category is equal wins, and null is returned when
        // none matches.
        Deque nodesToCheck = new ArrayDeque<>(nodes);
        while (!nodesToCheck.isEmpty()) {
            SettingsNode node = (SettingsNode) nodesToCheck.pop();
            if (node.getCategory().equals(category)) {
                return node;
            }
            if (node.hasChildren()) {
                nodesToCheck.addAll(node.getChildren());
            }
        }
        return null;
    }

    public Set getNodes() {
        return nodes;
    }

    /**
     * Each keyword maps to a set, so tagging the same node twice with one keyword stores it once.
     */
    public void addKeywords(SettingsNode node, String... keywords) {
        for (String keyword : keywords) {
            if (keywordIndex.containsKey(keyword)) {
                ((Set) keywordIndex.get(keyword)).add(node);
            } else {
                Set nodesSet = new HashSet<>();
                nodesSet.add(node);
                keywordIndex.put(keyword, nodesSet);
            }
        }
    }

    public void removeKeywords(SettingsNode node, String... keywords) {
        for (String keyword : keywords) {
            if (keywordIndex.containsKey(keyword)) {
                Set nodesSet = (Set) keywordIndex.get(keyword);
                nodesSet.remove(node);
                // Keywords left with no nodes are dropped so search no longer scans them.
                if (nodesSet.isEmpty()) {
                    keywordIndex.remove(keyword);
                }
            }
        }
    }

    public Set search(String searchText) {
        Set result = new HashSet();
        for (String keyword : (Set<String>) keywordIndex.keySet()) {
            // Only the query is lowercased here, so keywords must already be stored in lowercase
            // to match. "Net" becomes "net" and matches a keyword "network". An empty query
            // matches every keyword, and a null query throws.
            if (keyword.contains(searchText.toLowerCase())) {
                result.addAll((Collection) keywordIndex.get(keyword));
            }
        }

        return result;
    }

}
