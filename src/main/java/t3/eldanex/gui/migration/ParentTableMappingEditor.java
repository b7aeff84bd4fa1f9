/*
 * Option editor with a read-only drop-down for choosing which parent mapping provides the SQL
 * table a relationship embeds its data in. loadValue fills the combo from the relationship's
 * available parent mappings and keeps that list. saveValue then maps the selected combo index back
 * to the same mapping object, so loadValue must run before saveValue.
 */
package t3.eldanex.gui.migration;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.Relationship;

/**
 * Controls parent table mapping
 */
class ParentTableMappingEditor extends OptionBase {

  private Combo parentCombo;

  private List<FieldMapping> parentMappings;

  public ParentTableMappingEditor(Composite parent) {
    super(parent, "Embed data in an SQL table provided by one of the parent mappings.");

    Label parentLabel = (Label) addLabelCell(new Label(this, SWT.WRAP));
    parentLabel.setText("Parent table: ");
    parentCombo = (Combo) addTextCell(new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN));
    parentCombo.addSelectionListener(new ActionSelectionListener(this));
  }


  @Override
  protected void loadValue() {
    Relationship mapping = (Relationship) get();

    // Load all parent table mappings into combo
    parentMappings = mapping.getAvailableParentMappings();
    parentCombo.setItems(parentMappings.stream().map(Relationship::describe).toArray(String[]::new));

    // Select our parent mapping from the combo
    FieldMapping iMapping = mapping.getEffectiveParentMapping();
    // If the effective parent is not in the list, indexOf returns -1 and the combo is left with no
    // selection.
    int index = parentMappings.indexOf(iMapping);
    parentCombo.select(index);
  }

  @Override
  protected void saveValue() {
    Relationship mapping = (Relationship) get();

    int index = parentCombo.getSelectionIndex();
    // With no selection the index is -1 and nothing is saved; the setter is called only when the
    // chosen mapping differs from the current one.
    if (index >= 0) {
      FieldMapping iMapping = parentMappings.get(index);
      // Save selected parent mapping
      if (!Objects.equals(mapping.getParentMapping(), iMapping)) {
        mapping.setParentMapping(iMapping);
      }
    }
  }
}
