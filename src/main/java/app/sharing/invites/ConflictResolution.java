package app.sharing.invites;

/**
 * What to do with a dropped item whose name is already taken under the drop target.
 */
public enum ConflictResolution
{
    /** The existing item stays; a dropped folder is merged into the existing one. */
    KEEP_EXISTING("Keep the existing item", "Merge into the existing folder"),
    /** Both stay; the dropped item is renamed. */
    KEEP_BOTH("Keep both, rename the moved item", "Keep both, rename the moved folder"),
    /** The dropped item is left where it was. */
    CANCEL("Don't move this item", "Don't move this folder");

    /**
     * Each action has two labels: one for a dropped item and one for a dropped folder. For a
     * folder, keeping the existing one means merging into it.
     */
    private final String textToDisplay;
    private final String textToDisplayFolder;

    ConflictResolution(String textToDisplay, String textToDisplayFolder)
    {
        this.textToDisplay = textToDisplay;
        this.textToDisplayFolder = textToDisplayFolder;
    }

    public String getTextToDisplay()
    {
        return textToDisplay;
    }

    public String getTextToDisplayFolder()
    {
        return textToDisplayFolder;
    }
}
