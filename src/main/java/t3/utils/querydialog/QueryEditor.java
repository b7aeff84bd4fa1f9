/*
 * Common contract for the dialog's editors: createItem builds a HistoryItem from the edited text,
 * and getType names its resource type.
 */
package t3.utils.querydialog;

import org.apache.commons.lang3.StringUtils;

import eldanex.gui.recent.HistoryItem;
import app.model.SpecificResourceType;
import app.utils.gui.FilterTextBox;

public interface QueryEditor {
    HistoryItem createItem() throws Exception;

    default String textOrDefault(FilterTextBox src){
        // Blank or absent text falls back to the box's placeholder.
        String text = src.getOptionalText().orElse("");
        if (StringUtils.isBlank(text)) {
            return src.getPlaceholder();
        }
        return text;
    }

    SpecificResourceType getType();
}
