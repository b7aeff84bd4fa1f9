/*
 * Filters shortcuts by a case-insensitive substring search over their description and the labels
 * of every category on their path, keeping input order.
 */
package app.utils.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ShortcutFilter {

    public static List<ShortcutAction2> filterByText(List<ShortcutAction2> shortcuts, String text) {
        return shortcuts.stream()
                .filter(shortcut -> matchesText(shortcut, text))
                .collect(Collectors.toList());
    }

    private static boolean matchesText(ShortcutAction2 shortcut, String text) {
        List<String> fields = new ArrayList<>();

        fields.add(shortcut.getDescription());
        // Including ancestors means a search for "file" finds shortcuts in both the Load and Save
        // subcategories.
        fields.addAll(shortcut.getCategory().getPath().stream()
                .map(ShortcutCategory::getDisplayString)
                .collect(Collectors.toList()));

        return fields.stream().anyMatch(field -> StringUtils.containsIgnoreCase(field, text));
    }

}
