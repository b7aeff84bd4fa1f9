/*
 * Builds the type-column text for a field from the reschema unit's type breakdown, looked up by
 * the field's path.
 */
package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.TextUtils2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

class FieldTypeLabelProvider extends ColumnLabelProvider {
    final ReschemaPanel view;

    FieldTypeLabelProvider(ReschemaPanel view) {
        this.view = view;
    }

    @Override
    public String getText(Object element) {
        // Rows that are not fields get an empty label.
        if (!(element instanceof DocumentField)) {
            return "";
        }

        final DocumentField field = (DocumentField) element;
        final String fieldName = field.getPath();

        // A path missing from the breakdown gives null, which is replaced by an empty map so the
        // unknown label is shown.
        Map<FieldType, Double> breakdown = view.reschemaUnit.getTypeBreakdown().get(fieldName);
        final List<String> breakdownString = new ArrayList<>();

        if (breakdown == null) {
            breakdown = new HashMap<>();
        }

        for (Map.Entry<FieldType, Double> type : breakdown.entrySet()) {
            // Each entry becomes the type's toString followed by its formatted share in
            // parentheses; entries are joined with commas in the map's iteration order.
            final String format = type.getKey().toString() + "(" + TextUtils2.formatPercent(type.getValue()) + ")";
            breakdownString.add(format);
        }

        // An empty or missing breakdown shows the description of FieldType.UNKNOWN.
        return breakdownString.isEmpty()
                ? FieldType.UNKNOWN.getDescription()
                : String.join(", ", breakdownString);
    }
}
