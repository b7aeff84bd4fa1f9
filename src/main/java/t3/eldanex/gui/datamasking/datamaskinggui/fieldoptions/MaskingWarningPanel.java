/*
 * Panel for masking actions that need no settings. It shows a description of the chosen
 * MaskingAction and, for NULL_OUT and REMOVE_FIELD, a shaded bordered box with a warning icon and
 * wrapping text. The constructor builds the extra widgets for the action, and registerListeners
 * later fills the description and warning texts for the same action. warningLabel is assigned only
 * in the NULL_OUT and REMOVE_FIELD branch, and only those two branches of registerListeners write
 * to it. Nothing is stored back, since saveTo is empty.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import app.task2.DataMaskingUtils;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Describes a simple masking action; actions that change the schema also show a warning icon and text.
 */
final class MaskingWarningPanel extends AbstractMaskingPane {

  /**
   * Fixed at construction; the constructor and registerListeners both branch on it.
   */
  final MaskingAction maskMode;
  Label warningLabel;

  /**
   * Creates new panel.
   */
  public MaskingWarningPanel(Composite parent, MaskingAction technique, ChangeDispatcher controller) {
    super(parent, controller);
    this.maskMode = technique;
    // NEGATE_BOOLEAN and SCRAMBLE_CHARACTERS get an extra control from createWarningCheckbox;
    // actions with no case here add no widgets beyond the base pane.
    switch (maskMode) {
      case NEGATE_BOOLEAN:
      case SCRAMBLE_CHARACTERS:
        createWarningCheckbox();
        break;
      case NULL_OUT:
      case REMOVE_FIELD:
        // The selector gets an empty label, and the factory returns the warning box as its
        // control.
        DataMaskingUtils.createTechniqueSelector(this, "", (parent2) -> {
          Composite warningPanel = new Composite(parent2, SWT.BORDER);
          // Two columns: the icon goes on the left and the wrapping message on the right.
          warningPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(10, 10).spacing(5, 5).columns(2).build());
          warningPanel.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.CENTER).build());
          warningPanel.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
          Label label1 = new Label(warningPanel, SWT.NONE);
          // The labels copy the box's background so they blend into the shaded box instead of
          // showing their own default color.
          label1.setBackground(warningPanel.getBackground());
          label1.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).build());
          label1.setImage(IconRegistry.getIcon(GuiIcon.Warning));
          this.warningLabel = new Label(warningPanel, SWT.WRAP);
          this.warningLabel.setBackground(warningPanel.getBackground());
          // Grabbing horizontal space gives the SWT.WRAP label a width to wrap long warnings at.
          this.warningLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
          return warningPanel;
        });
        break;
    }
  }

  /**
   * These actions have no settings of their own, so nothing is written to the MaskedField.
   */
  @Override
  protected void saveTo(MaskedField maskedField) {
  }

  @Override
  protected void loadFrom(MaskedField field) {
    super.loadFrom(field);
  }

  @Override
  protected void registerListeners() {
    switch (maskMode) {
      case NULL_OUT:
        description.setText("This method sets the value of a field to null.");
        this.warningLabel.setText("Nulling out a field might lead to changes of the current MongoDB schema.");
        break;
      case REMOVE_FIELD:
        description.setText("This method excludes the field from appearing in the target collection.");
        this.warningLabel.setText("Excluding a field will lead to changes of the current MongoDB schema.");
        break;
      case NOT_MASKED:
        description.setText("Fields that are not masked will retain their initial values.");
        break;
      case MASK_ENTIRE_STRING:
        description.setText("This method masks all characters of a field.");
        break;
      case EMPTY_ARRAY:
        description.setText("This method empties the contents of an array field value.");
        break;
      case GENERATE_NEW_OBJECT_ID:
        description.setText("This method substitutes the existing field value with a new ObjectId value.");
        break;
      case SHUFFLE:
        description.setText("This method shuffles all values of this field");
        break;
      case SCRAMBLE_CHARACTERS:
        description.setText("This method scrambles the characters of a field value.");
        break;
      case NEGATE_BOOLEAN:
        description.setText("This method negates the initial boolean value of a field.");
        break;
    }
    // Relays out because the new texts change the labels' preferred sizes.
    layout();
  }
}
