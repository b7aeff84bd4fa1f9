/*
 * Lets rows supply a full path, path text, tooltip and styled text to column label providers.
 */
package t3.eldanex.gui.scriptjob.model;

import org.eclipse.jface.viewers.StyledString;

public interface DisplayItem {

    String getFullPath();

    String getPathText();

    String getTooltip();

    StyledString getStyledText();
}
