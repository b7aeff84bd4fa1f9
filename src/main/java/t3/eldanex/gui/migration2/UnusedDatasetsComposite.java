/*
 * Panel listing unused datasets in a three-column table above a NestedObjectPanel preview.
 * Choosing a row sets the preview's nested name to the row's dataset name and passes the
 * FieldMapping to the caller's consumer. The first row is selected at construction and reported
 * the same way, so the caller starts with a value.
 */
package t3.eldanex.gui.migration2;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import app.utils.docsview.FocusableTableViewer;
import app.utils.mongoimport.FieldMapping;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class UnusedDatasetsComposite extends Composite {
   private final NestedObjectPanel preview;

   /**
    * tables becomes the viewer's array input, so each element should be a FieldMapping for the
    * label providers and the selection handling.
    */
   public UnusedDatasetsComposite( Composite parent, List tables, Consumer<FieldMapping> itemConsumer, ReservedNameEntry nameEntry ) {
      super(parent, SWT.NONE);
      setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(10, 10).spacing(10, 15).margins(0, 0, 5, 15).build());

      // Top half containing the table of unused datasets
      Composite topComposite = new Composite(this, SWT.NONE);
      topComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).size(-1, 220).build());
      topComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

      Label topLabel = new Label(topComposite, SWT.NONE);
      topLabel.setText("Select one of the following unused datasets:");

      Table sourceTable = (Table)WidgetFactory2.tableFactory.createWidget(topComposite);
      sourceTable.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

      TableColumn nameCol = new TableColumn(sourceTable, SWT.NONE);
      nameCol.setText("Table/Query");
      nameCol.setWidth(120);

      TableColumn schemaCol = new TableColumn(sourceTable, SWT.NONE);
      schemaCol.setText("Alias");
      schemaCol.setWidth(100);

      TableColumn numFieldsCol = new TableColumn(sourceTable, SWT.NONE);
      numFieldsCol.setText("Joined on");
      numFieldsCol.setWidth(220);

      // The three viewer columns wrap the table columns made above: table or query name, alias,
      // and the join description.
      TableViewer sourceViewer = new FocusableTableViewer(sourceTable);
      TableViewerColumn nameViewerCol = new TableViewerColumn(sourceViewer, nameCol);
      TableViewerColumn schemaViewerCol = new TableViewerColumn(sourceViewer, schemaCol);
      TableViewerColumn numFieldViewerCol = new TableViewerColumn(sourceViewer, numFieldsCol);

      nameViewerCol.setLabelProvider(new LinkColumnLabelProvider(this));
      schemaViewerCol.setLabelProvider(new NameLabelProvider(this));
      numFieldViewerCol.setLabelProvider(new TableNameLabelProvider(this));

      SwtUtils.createSeparator(this);

      preview = new NestedObjectPanel(this, SWT.NONE, nameEntry);

      sourceViewer.setContentProvider(new ArrayContentProvider());
      sourceViewer.addSelectionChangedListener(( event ) -> {
         Object first = sourceViewer.getStructuredSelection().getFirstElement();
         // Empty selections and selections that are not a FieldMapping are ignored.
         if (first instanceof FieldMapping) {
            preview.setNestedName(((FieldMapping)first).getDataset().getName());
            itemConsumer.accept(((FieldMapping)first));
         }
      });
      sourceViewer.setInput(tables.toArray());
      sourceViewer.refresh();

      // Table.setSelection fires no selection event, so the listener above is not called and the
      // first row is reported by hand below. With an empty list the index is ignored and nothing
      // is reported.
      sourceTable.setSelection(0);

      Object first = sourceViewer.getStructuredSelection().getFirstElement();
      if (first instanceof FieldMapping) {
         preview.setNestedName(((FieldMapping)first).getDataset().getName());
         itemConsumer.accept(((FieldMapping)first));
      }
   }

   public NestedObjectPanel getPreview() {
      return preview;
   }
}
