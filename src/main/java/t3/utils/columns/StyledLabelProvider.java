/*
 * Cell labeler that can also supply rich, styled text for an element.
 */
package t3.utils.columns;

import org.eclipse.jface.viewers.StyledString;

public interface StyledLabelProvider extends CellLabeler {
    StyledString getStyledText(Object element);
}
