package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.TriState;

/**
 * A {@link TriStateCheckbox} under the names the filter and settings screens use for it.
 */
public class TriStateToggle extends TriStateCheckbox {

  public TriStateToggle(Composite parent) {
    super(parent);
  }

  /** Same as {@link #cycleState()}. */
  public void toggle() {
    cycleState();
  }

  /** Same as {@link #addChangeListener(Consumer)}. */
  public void onChange(Consumer<TriState> listener) {
    addChangeListener(listener);
  }

  /** Same as {@link #getCheckBox()}. */
  public Button getCheckbox() {
    return getCheckBox();
  }

  /**
   * @return The check box, whose text is the toggle's label.
   */
  public Button getLabel() {
    return getCheckBox();
  }
}
