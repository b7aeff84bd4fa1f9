/*
 * Lookup tables that turn the ordinal of a DocsViewAction, ViewMode or ViewType constant into a
 * small case number, so a switch on those enums can branch on fixed integers. Each table is sized
 * to its enum's values() length and is filled once in the static initializer. Any constant that is
 * not assigned keeps the default 0.
 */
package app.utils.docsview;

/**
 * Maps enum constants to the case indexes used by switch statements.
 */
class DocsViewSwitchMaps
{
    static final int[] $SwitchMap$t3$utils$docsview$ViewType;
    static final int[] $SwitchMap$t3$utils$settings$view$ViewMode;
    /**
     * DocsViewAction table, sized when the class loads: COLLECTION_SHOW_EMBEDDED_FIELDS maps to 1
     * and COLLECTION_HIDE_EMBEDDED_FIELDS maps to 2, so a lookup by either constant's ordinal
     * yields those numbers.
     */
    static final int[] $SwitchMap$t3$utils$docsview$DocsViewAction = new int[DocsViewAction.values().length];

    static
    {
        // Each assignment sits in its own try block that ignores NoSuchFieldError. A constant
        // missing from the enum at run time therefore leaves its slot at 0 instead of failing
        // class initialization, and the remaining assignments still run.
        try
        {
            $SwitchMap$t3$utils$docsview$DocsViewAction[DocsViewAction.COLLECTION_SHOW_EMBEDDED_FIELDS.ordinal()] = 1;
        }
        catch ( NoSuchFieldError e )
        {
        }
        try
        {
            $SwitchMap$t3$utils$docsview$DocsViewAction[DocsViewAction.COLLECTION_HIDE_EMBEDDED_FIELDS.ordinal()] = 2;
        }
        catch ( NoSuchFieldError e )
        {
        }
        // The ViewMode table uses the enum from t3.utils.ad.enums; TREE_VIEW, TABLE_VIEW and
        // JSON_VIEW become 1, 2 and 3.
        $SwitchMap$t3$utils$settings$view$ViewMode = new int[t3.utils.ad.enums.ViewMode.values().length];
        try
        {
            $SwitchMap$t3$utils$settings$view$ViewMode[t3.utils.ad.enums.ViewMode.TREE_VIEW.ordinal()] = 1;
        }
        catch ( NoSuchFieldError e )
        {
        }
        try
        {
            $SwitchMap$t3$utils$settings$view$ViewMode[t3.utils.ad.enums.ViewMode.TABLE_VIEW.ordinal()] = 2;
        }
        catch ( NoSuchFieldError e )
        {
        }
        try
        {
            $SwitchMap$t3$utils$settings$view$ViewMode[t3.utils.ad.enums.ViewMode.JSON_VIEW.ordinal()] = 3;
        }
        catch ( NoSuchFieldError e )
        {
        }
        // The ViewType cases are numbered the same way as ViewMode: tree is 1, table is 2 and
        // JSON is 3.
        $SwitchMap$t3$utils$docsview$ViewType = new int[ViewType.values().length];
        try
        {
            $SwitchMap$t3$utils$docsview$ViewType[ViewType.TREE.ordinal()] = 1;
        }
        catch ( NoSuchFieldError e )
        {
        }
        try
        {
            $SwitchMap$t3$utils$docsview$ViewType[ViewType.TABLE.ordinal()] = 2;
        }
        catch ( NoSuchFieldError e )
        {
        }
        try
        {
            $SwitchMap$t3$utils$docsview$ViewType[ViewType.JSON.ordinal()] = 3;
        }
        catch ( NoSuchFieldError e )
        {
        }
    }
}
