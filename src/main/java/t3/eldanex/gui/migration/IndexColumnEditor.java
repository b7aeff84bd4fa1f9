/*
 * Detail editor with one text field for the index column name used when array elements become
 * table rows. loadValue copies the name from the current mapping into the field, and saveValue
 * writes the trimmed text back. Both act only when the mapping is an ArrayElementsToRows, so any
 * other mapping shows an empty field and is left unchanged.
 */
package t3.eldanex.gui.migration;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.sqlexport.mongomappings.ArrayElementsToRows;
import app.utils.sqlexport.mongomappings.FieldMapping;

/**
 * Edits the index column name of a mapping of array elements to table rows.
 */
class IndexColumnEditor extends MappingDetailBase {

  private Text indexColumnText;

  public IndexColumnEditor(Composite parent) {
    super(parent, "Map array elements to SQL table rows and configure one mapping per element type.");

    Label pathLabel = (Label) addLabelCell(new Label(this, SWT.WRAP));
    pathLabel.setText("Index column name:");
    indexColumnText = (Text) addTextCell(new Text(this, SWT.BORDER));
    indexColumnText.addModifyListener(event -> onTextModified());
  }


  @Override
  protected void loadValue() {
    FieldMapping mapping = (FieldMapping) get();
    String indexColumnName = "";

    if (mapping instanceof ArrayElementsToRows) {
      ArrayElementsToRows matches = (ArrayElementsToRows) mapping;
      indexColumnName = matches.getIndexColumnName();
    }

    // trimToEmpty turns a null name into an empty field.
    indexColumnText.setText(StringUtils.trimToEmpty(indexColumnName));
  }

  @Override
  protected void saveValue() {
    FieldMapping mapping = (FieldMapping) get();
    if (mapping instanceof ArrayElementsToRows) {
      ArrayElementsToRows matches = (ArrayElementsToRows) mapping;
      // The text is trimmed before the comparison, so " idx " is stored as "idx", and the setter
      // is skipped when the value is unchanged.
      String queryFilter = StringUtils.trimToEmpty(indexColumnText.getText());
      if (!Objects.equals(matches.getIndexColumnName(), queryFilter)) {
        matches.setIndexColumnName(queryFilter);
      }
    }
  }
}
