package t3.utils.columns;

import org.eclipse.jface.viewers.StyledString;

/**
 * A masking unit that can also supply styled text for an element.
 */
public interface StyledLabelProvider extends MaskingUnit {
    StyledString getStyledText(Object element);
}
