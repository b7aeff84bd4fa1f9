package t3.eldanex.gui.aihelper2;

import java.util.List;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.export.NamedExportItem;
import t3.utils.export.source2.WholeCollectionSource;

/**
 * Export-item view of a SourceSelectorPanel that reads the panel's connection and source list
 * again on each call, so it reflects later changes. A connection, when present, takes precedence
 * for the subtitle and suppresses the tooltip. The names come from the first source, or from all
 * sources joined.
 */
class AiSourceInfo implements NamedExportItem {
    final SourceSelectorPanel panel;

    AiSourceInfo(SourceSelectorPanel pane1) {
        panel = pane1;
    }

    @Override
    public boolean isEditable() {
        if (panel.connection != null) {
            // Without a connection this is false. With one, it needs both the READ_ONLY_LOCK
            // feature and read-only connection settings.
            return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && panel.connection.getSettings().isReadOnly();
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "AI Helper Sources";
    }

    @Override
    public String getSubtitle() {
        if (panel.connection != null) {
            return panel.connection.getSettings().getName();
        }
        if (panel.sources.isEmpty()) {
            return null;
        }
        // Only the first source supplies the subtitle; entries are assumed to be
        // WholeCollectionSource.
        return ((WholeCollectionSource) panel.sources.get(0)).getSubtitle();
    }

    @Override
    public String getPrimaryName() {
        if (panel.sources.isEmpty()) {
            return null;
        }
        return ((WholeCollectionSource) panel.sources.get(0)).getPrimaryName();
    }

    @Override
    public String getSecondaryName() {
        if (panel.sources.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The flag is false before the first entry, so no separator is written. Example: sources
        // with secondary names a and b give "a, b".
        boolean first = false;
        for (WholeCollectionSource sourceInfo : (List<WholeCollectionSource>) panel.sources) {
            if (first) {
                sb.append(", ");
            }
            first = true;
            sb.append(sourceInfo.getSecondaryName());
        }
        return sb.toString();
    }

    @Override
    public String getTooltip() {
        // The tooltip is shown only when no connection is set.
        if (panel.connection == null) {
            return "Select source collections";
        }
        return null;
    }
}
