/*
 * When the widget is selected, disposes one sub-panel of the encryption settings and rebuilds the
 * master password fields in its place.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("InnerClassMayBeStatic")
class CloseContainerListener extends SelectionAdapter {
  final Composite container;
  final EncryptionSettingsPanel owner;

  CloseContainerListener(final EncryptionSettingsPanel owner,
      final Composite sub) {

    this.owner = owner;
    this.container = sub;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {

    super.widgetSelected(e);
    container.dispose();
    owner.buildMasterPasswordFields();
    // Both flags true flush cached sizes and lay out all descendants, so the newly built fields
    // get measured and positioned.
    owner.content.layout(true, true);
  }
}
