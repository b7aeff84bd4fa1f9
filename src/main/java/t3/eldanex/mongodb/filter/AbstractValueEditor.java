/*
 * Defines the abstract base for document value editors, which are SWT composites whose state can
 * be saved and restored. The static factory packs the parent, owner panel and callbacks into a
 * KeyValues bag and builds the editor from the "valueEditor" slot. Subclasses supply the value and
 * commit logic.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentField;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

// document value editor
public abstract class AbstractValueEditor extends Composite implements StatefulObject {

  /** May return null in certain cases */
  public static AbstractValueEditor create(Composite parent, AbstractDropPanel owner, RefreshTarget callbacks) {
    KeyValues kv = new KeyValues("parent",parent, "owner",owner, "callbacks",callbacks);
    // Any editor the slot yields is cast to this type, so the slot must produce an
    // AbstractValueEditor subclass.
    return (AbstractValueEditor) StatefulObject.instantiateFromSlot(AbstractValueEditor.class, "valueEditor", kv);
  }

  protected AbstractValueEditor(Composite parent, int style) {
    super(parent, style);
    // Copying the parent's background makes the editor blend into the panel around it.
    this.setBackground(parent.getBackground());
  }

  /** Return editor value */
  abstract DocumentField getValue3();

  abstract void commitValue();

  void onEditEnd() { }

  /** The default implementation, simply invoke setFocus */
  void requestFocus() {
    // This guard stops setFocus from being called on a widget that has already been disposed.
    if(!isDisposed()) {
      setFocus();
    }
  }

  /**
   * Subclasses that contain nested editors override this to return true.
   */
  public boolean hasSubEditors() {
    return false;
  }

}
