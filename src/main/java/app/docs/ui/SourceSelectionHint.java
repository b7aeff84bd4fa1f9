/*
 * Export item with an empty title whose tooltip prompts the user to choose a source collection or
 * view.
 */
package app.docs.ui;

import app.utils.export.NamedExportItem;

class SourceSelectionHint implements NamedExportItem
{
    final AnalysisTab owner;

    SourceSelectionHint(AnalysisTab owner)
    {
        this.owner = owner;
    }

    @Override
    public String getTitle()
    {
        return "";
    }

    @Override
    public String getTooltip()
    {
        return "Select a source collection or view";
    }
}
