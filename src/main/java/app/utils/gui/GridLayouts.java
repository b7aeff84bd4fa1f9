package app.utils.gui;

/**
 * The helpers of {@link FormLayouts} under the name some screens know them by.
 */
public final class GridLayouts extends FormLayouts
{
    private GridLayouts()
    {
    }
}
