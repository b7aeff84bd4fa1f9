/*
 * Sort directions for table columns, each with a display name and an SWT arrow direction; fromName
 * falls back to Natural for an unknown or null name.
 */
package app.utils.docsview.tableview;

import java.util.Arrays;

import org.eclipse.swt.SWT;

import t3.utils.widgets.SwtUtils;

public enum SortOrder{

    Natural("natural",SWT.NONE),

    Ascending("ascending",SWT.UP),

    Descending("descending",SWT.DOWN);

    private final String name;
    private final int inaccurateSwtSortDirection;

    private SortOrder(String name,int swtDir){
        this.name=name;
        this.inaccurateSwtSortDirection=swtDir;
    }
    public String getName(){
        return name;
    }

    /**
     * Passes the stored direction through the platform adjustment in SwtUtils.
     */
    public int getSwtSortDirectionCorrected(){
        return SwtUtils.mirrorAlignmentForPlatform(inaccurateSwtSortDirection);
    }

    public static SortOrder fromName(String name){
        return Arrays.stream(values())
                .filter(v->v.getName().equals(name))
                .findFirst().orElse(SortOrder.Natural);
    }


}
