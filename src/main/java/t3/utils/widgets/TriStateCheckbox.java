/*
 * A Composite holding one SWT check button that shows a three-valued TriState: FALSE as unchecked,
 * MIDDLE as checked and grayed, and TRUE as checked. setState only repaints the button, while
 * cycleState picks the next state through the current TriStateMode, repaints, and then calls every
 * registered listener in order. The button gets a ClickListener that holds this composite.
 */
package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform2;
import app.utils.TriState;

public class TriStateCheckbox extends Composite {
  private Button checkBox;
  private TriState state = TriState.FALSE;
  private TriStateMode style = TriStateMode.Gmail;
  private List<Consumer<TriState>> listeners = new ArrayList<>();
  
  public TriStateCheckbox(Composite parent) {
    super(parent, SWT.NONE);
    
    // One column with zero margins and spacing, except on Linux, where 5 is passed as the second
    // argument to margins.
    setLayout(GridLayoutBuilder.withPlatformSpacing()
      .marginSize(0,0)
      .margins(0, Platform2.isLinux() ? 5 : 0, 0, 0)
      .spacing(0, 0)
      .columns(1)
      .build());
    
    checkBox = new Button(this, SWT.CHECK);
    checkBox.setLayoutData(LayoutDataBuilder.createDefault()
        .grab(true,false)
        .alignment(SWT.CENTER,SWT.CENTER).build());
    checkBox.addSelectionListener(new ClickListener(this));
    // Syncs the new button with the initial FALSE state.
    updateCheckBox();
  }
  
  public void onChange(Consumer<TriState> listener) {
    // Null listeners are dropped; a listener added twice is kept twice and called twice.
    if (listener != null)
      listeners.add(listener);
  }
  
  private void updateCheckBox() {
    if (state == TriState.FALSE) {
      checkBox.setSelection(false);
      checkBox.setGrayed(false);
    } else if (state == TriState.MIDDLE) {
      checkBox.setSelection(true);
      checkBox.setGrayed(true);
    } else if (state == TriState.TRUE) {
      checkBox.setSelection(true);
      checkBox.setGrayed(false);
    }
  }
  
  @Override
  public void setBackground(Color color) {
    super.setBackground(color);
    checkBox.setBackground(color);
  }
  
  public TriState getState() {
    return state;
  }
  
  /**
   * Listeners are not notified here; only cycleState notifies them.
   */
  public void setState(TriState state) {
    this.state = state;
    updateCheckBox();
  }
  
  public TriStateMode getMode() {
    return style;
  }
  
  public void setMode(TriStateMode style) {
    this.style = style;
  }
  
  @Override
  public void setToolTipText(String toolTipText) {
    // The tooltip goes to the inner button and not to the composite.
    checkBox.setToolTipText(toolTipText);
  }
  
  public void cycleState() {
    // The next state depends on the mode set through setMode.
    state = style.next(state);
    updateCheckBox();
    for (var x : listeners) {
      x.accept(state);
    }
  }

  public Button getCheckBox() {
    return checkBox;
  }
}
