/*
 * A Composite subclass with no added behavior, used as the profile panel's root.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Composite;

public class ProfileContainer extends Composite {
    public ProfileContainer(Composite parent, int style) {
        super(parent, style);
    }
}
