/*
 * Shows a MaskingEditorPanel for one DataMaskingUnit in a dialog with OK and Cancel buttons, and
 * hands the panel's exception log viewer to the caller through getResult.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEditorPanel;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Modal dialog that edits the masking of one DataMaskingUnit through a MaskingEditorPanel.
 */
public class MaskingEditorDialog extends BaseDialog2 {

  private final DataMaskingUnit maskInfo;
  /**
   * Null until createDialogArea runs, so getResult and cancelPressed work only after the dialog
   * area has been built.
   */
  private MaskingEditorPanel editorPanel;

  public MaskingEditorDialog(Shell parentShell, DataMaskingUnit maskInfo) {
    super(parentShell);
    this.maskInfo = maskInfo;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    setTitle("Field Masking Editor");
    Composite area = (Composite) super.createDialogArea(parent);
    // Grabs space in both directions and hints a height of 400 so the panel has room.
    area.setLayoutData(LayoutDataBuilder.create().grab(true, true).hint(-1, 400).build());
    editorPanel = new MaskingEditorPanel(area, maskInfo);
    // captureSelection runs as soon as the panel exists; cancelPressed later calls pasteSelection
    // on the same panel.
    editorPanel.captureSelection();
    return area;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
  }

  /**
   * The exception log view of the editor panel, which the previews write the masking log to;
   * empty when it is null or disposed.
   */
  public Optional<ContentAssistHelper> getResult() {
    ContentAssistHelper result = editorPanel.getExceptionLogViewer();
    if (SwtUtils.isWidgetDisposedOrNull(result))
      return Optional.empty();

    return Optional.of(result);
  }

  @Override
  protected void cancelPressed() {
    // pasteSelection runs before the superclass closes the dialog, while the panel's widgets still
    // exist.
    editorPanel.pasteSelection();
    super.cancelPressed();
  }
}
