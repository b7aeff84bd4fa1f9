/*
 * Single-method callback that receives a source field, a target field and a MaskedField.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.document.DocumentField;

interface NodeApplier {
  void apply( DocumentField source, DocumentField target, MaskedField mask);
}
