/*
 * Factory that picks the state binding for an SWT control by its runtime class and passes it the
 * state path.
 */
package app.utils.state;

import org.apache.commons.lang3.NotImplementedException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import t3.utils.editor2.ContentAssistHelper;
import t3.utils.ui.state.CheckboxStateBinding;
import t3.utils.ui.state.ComboStateBinding;
import t3.utils.ui.state.EditorStateBinding;
import t3.utils.ui.state.TextStateBinding;

public abstract class ControlBinding implements StatefulObject {
  /**
   * Checks run in order and the first match wins; a Button qualifies only with the SWT.CHECK style
   * bit, so push or radio buttons, like any other unmatched control, throw
   * NotImplementedException.
   */
  public static ControlBinding forControl(Control control, String path) {
    if (control instanceof Text) {
      return TextStateBinding.create((Text) control, path);
    }

    if (control instanceof Combo) {
      return ComboStateBinding.create((Combo) control, path);
    }

    if (control instanceof ContentAssistHelper) {
      return EditorStateBinding.create((ContentAssistHelper)control, path);
    }

    if (control instanceof Button &&
        0 != (control.getStyle() & SWT.CHECK)) {
      return CheckboxStateBinding.create((Button) control, path);
    }

    throw new NotImplementedException("not implemented");
  }
}
