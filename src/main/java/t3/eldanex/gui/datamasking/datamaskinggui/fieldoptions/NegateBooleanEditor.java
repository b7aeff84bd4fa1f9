/*
 * Edits the negate-boolean masking option, where a 0 to 100 percent spinner sets the randomness
 * factor. loadFrom and saveTo move that factor between this pane and the field's
 * NegateBoolValInfo. registerListeners makes each spinner change dispatch METHOD_UPDATE and fills
 * in the description text.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import app.task2.DataMaskingUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.NegateBoolValInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;
import t3.utils.widgets.GridLayoutBuilder;

class NegateBooleanEditor extends AbstractMaskingPane {

  Spinner randomnessSpinner;
  /**
   * The cached factor that saveTo writes out; it starts at 100, the value the spinner is set to.
   */
  int randomnessFactor = 100;

  public NegateBooleanEditor(Composite parent, ChangeDispatcher controller) {
    super(parent, controller, true);
    this.optionKey = MaskingMethod.NEGATE_BOOLEAN_VALUE;

    DataMaskingUtils.createTechniqueSelector(this, "Randomness factor:", (Function<Composite, Control>) (Composite parentComposite) -> {
      Composite composite = new Composite(parentComposite, SWT.NONE);
      composite.setLayout(GridLayoutBuilder.create().columns(2).build());

      randomnessSpinner = new Spinner(composite, SWT.NONE);
      // A range of 0 to 100 holds a percentage, so the spinner cannot produce a factor outside
      // those bounds.
      randomnessSpinner.setMinimum(0);
      randomnessSpinner.setMaximum(100);
      randomnessSpinner.addModifyListener(new RandomnessFactorModifyListener(this));
      randomnessSpinner.setSelection(100);

      Label percentSign = new Label(composite, SWT.NONE);
      percentSign.setText("%");
      return composite;
    });
  }

  @Override
  protected void saveTo(MaskedField field) {
    super.saveTo(field);
    // The field's configuration must hold a NegateBoolValInfo under NEGATE_BOOLEAN_VALUE, or the
    // cast or the call fails.
    NegateBoolValInfo optionInfo = (NegateBoolValInfo) field.getConfiguration().get(optionKey);
    // Writes the cached field rather than reading the spinner, so the saved value is whatever
    // randomnessFactor last held.
    optionInfo.setRandomnessFactor(randomnessFactor);
  }

  @Override
  protected void loadFrom(MaskedField field) {
    super.loadFrom(field);
    NegateBoolValInfo optionInfo = (NegateBoolValInfo) field.getConfiguration().get(optionKey);
    this.randomnessFactor = optionInfo.getRandomnessFactor();
    // Sets both the spinner and the cached field, so a save right after a load writes back the
    // same number.
    randomnessSpinner.setSelection(randomnessFactor);
  }

  @Override
  protected void registerListeners() {
    randomnessSpinner.addModifyListener(event -> controller.dispatch(UpdateEventType.METHOD_UPDATE, null));
    description.setText("This method randomly negates boolean values. Each individual field has a chance of being negated based on the specified randomness factor.");
    layout();
  }
}
