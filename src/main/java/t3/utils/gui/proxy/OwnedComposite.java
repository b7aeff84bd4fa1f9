/*
 * A composite that holds a reference to the PreferenceSection that created it, such as the restart
 * notice.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.widgets.Composite;

public class OwnedComposite extends Composite {
    final PreferenceSection section;

    public OwnedComposite(final PreferenceSection paramSection, final Composite paramParent, final int paramStyle) {
        super(paramParent, paramStyle);
        section = paramSection;
    }
}
