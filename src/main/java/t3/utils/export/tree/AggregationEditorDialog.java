/*
 * Dialog that opens an aggregation pipeline for one database and collection in an
 * AggregationComposite so it can be edited. The constructor only stores the inputs.
 * createDialogArea builds the editor, loads the inputs as a query and runs an explain. Save
 * changes closes the dialog only while the editor reports no errors, and getResult reads the
 * edited query back afterwards.
 */
package t3.utils.export.tree;

import com.mongodb.AggregationOptions;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.aggregation.AggregationComposite;
import app.utils.connman.Connection3;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.widgets.LayoutDataBuilder;

public class AggregationEditorDialog extends BaseDialog2 {

   
   private Connection3 connection;
   private String database;
   private String collection;
   private List pipeline;
   private AggregationOptions options;
	
   private AggregationComposite editor;

   /**
	 * @param parentShell
	 */
	public AggregationEditorDialog(Shell parentShell, Connection3 connection, String database, String collection, List pipeline, AggregationOptions options) {
		super(parentShell);
		setTitle("Aggregation editor");
      this.connection=connection;
      this.database = database;
      this.collection = collection;
      this.pipeline = pipeline;
      this.options = options;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite ca = (Composite)super.createDialogArea(parent);
      // The editor is created here rather than in the constructor, so getResult may only be called
      // once the dialog area has been built; before that editor is still null.
      editor = new AggregationComposite(null, ca, SWT.NONE, false, this.connection, database, collection, false);
      editor.setSourceSelectorEnabled(false);
      editor.setShowViewMenu(false);
      // A preferred size and a minimum size of 1050 by 640 stop the layout from shrinking the
      // editor below that area.
      final LayoutDataBuilder layoutDataBuilder = LayoutDataBuilder.create()
              .fill(true, true)
              .indent(4, 4)
              .size(1050, 640)
              .minimumSize(1050, 640);
      editor.setLayoutData(layoutDataBuilder.build());
      // The stored pipeline and options are wrapped into one query labelled Export before loading,
      // and only an explain is run on it, not a full execution.
      editor.loadAggregateQuery("Export", AggregateQuery.createWithPipeline(this.database, this.collection, this.pipeline, this.options));
      editor.runExplainOnly();
		return parent;
	}

	@Override
    protected void okPressed() {
        if (editor.canCopy()) { // only exit the dialog if there are no errors in the pipeline
           close();
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        createButton(parent, IDialogConstants.OK_ID, "Save changes", true);
    }
   
   /**
    * getResult
    * @return the query currently displayed in the editor if not null -- otherwise the last executed query
    * (which might be null)
    */
   public AggregateQuery getResult() {
      return null != editor.getLastDisplayedQuery() ? editor.getLastDisplayedQuery() : editor.getLastExecutedQuery();
   }

}
