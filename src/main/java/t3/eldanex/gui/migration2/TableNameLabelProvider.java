/*
 * Fills a column with the text from DatasetTreePanel.buildJoinCondition, built from the mapping's
 * dataset name, parent dataset name and join conditions. Each element must be a FieldMapping.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.mongoimport.FieldMapping;

class TableNameLabelProvider extends ColumnLabelProvider {
   final UnusedDatasetsComposite viewer;

   TableNameLabelProvider( UnusedDatasetsComposite viewer ) {
      this.viewer = viewer;
   }

   @Override
   public String getText( Object element ) {
      return DatasetTreePanel.buildJoinCondition(
         ((FieldMapping)element).getDataset().getName(),
         ((FieldMapping)element).getParentDatasetName(),
         ((FieldMapping)element).getJoinConditions()
      );
   }
}
