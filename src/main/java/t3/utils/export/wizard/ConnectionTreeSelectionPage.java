/*
 * A wizard page that shows the connection tree and turns the current tree selection into export
 * sources in the shared WizardState. Each selection change clears that list and rebuilds it. With
 * a fixed export format, only a single selected item is accepted, and only if its source kind
 * suits the format. Without a format, every tree node that maps to a source is accepted, which
 * allows multi-source exports. After each rebuild the container re-evaluates the buttons, so the
 * page is complete only while it is current and holds at least one source.
 */
package t3.utils.export.wizard;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreePanel;
import t3.utils.export.gui.wizard.WizardState;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.ServerSource;
import t3.utils.export.source2.DatabaseSource;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.source2.FindQuerySource;
import t3.utils.export.source2.ExportSourceRules;
import t3.utils.export.source2.ExportSources;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A wizard page for selecting items from the connection tree. Supports multi-source exports.
 *
 */
public class ConnectionTreeSelectionPage extends BaseWizardPage
{
    /**
     * Shared with the wizard; this page writes selectedSources, treeHandler and singleSource into
     * it.
     */
    private WizardState wizardState;
    /**
     * Null selects multi-source mode; a non-null value restricts selection to one item that suits
     * this format.
     */
    private ExportFormat format = null;
    private ConnectionTreePanel treeViewer;
    
    public ConnectionTreeSelectionPage(WizardState wizardState)
    {
        this(wizardState, null);
    }
    
    public ConnectionTreeSelectionPage(WizardState wizardState, ExportFormat format)
    {
        super("conn_tree_selection_page");
        setTitle("Choose connection tree items to export");
        setDescription("Select any items from the connection tree that you would like to export");
        this.wizardState = wizardState;
        this.format = format;
    }

    @Override
    public void addContent(Composite parent)
    {
        // Also removes margins on the whole dialog shell, not just on the page area.
        getShell().setLayout(GridLayoutBuilder.create()
                .marginSize(0,0)
                .build());
        
        parent.setLayout(GridLayoutBuilder.create()
                .marginSize(0,0)
                .build());
        
        createHeader(parent, getTitle(), getDescription());
        
        var container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create()
                .margins(15,15,0,6)
                .spacing(SWT.DEFAULT, 10)
                .build());
        container.setLayoutData(LayoutDataBuilder
                .create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .hint(-1, 400)
                .build());
        
        // The cast gives the method reference its Consumer target type, so every tree selection
        // change reaches onSelectionChanged.
        treeViewer = new ConnectionTreePanel(container, true, 6, (Consumer<IStructuredSelection>)this::onSelectionChanged, wizardState.connectionHandler);
    }
    
    @Override
    public boolean isPageComplete()
    {
        // The isCurrentPage check stops this page from counting as complete while another page is
        // showing, even though its selection stays in the shared state.
        return !wizardState.selectedSources.isEmpty() && isCurrentPage();
    }
    
    @Override
    public void refresh()
    {
       treeViewer.close();
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
        treeViewer.dispose();
    }
    
    private void onSelectionChanged(IStructuredSelection ss)
    {   
        // Clearing first means a selection that maps to no source leaves the page incomplete.
        wizardState.selectedSources.clear();
                
        if (format != null)
        {
            //single selection
            if (ss.size() == 1)
            {
                Object obj = ss.iterator().next();
                ExportSource handler = ExportSourceRules.toExportSource(obj);
                if (handler != null)
                {
                    switch (format)
                    {
                        case EXCEL:
                        case CSV:
                        case SQL:
                        case COLLECTION:
                            if (handler instanceof WholeCollectionSource || handler instanceof FindQuerySource)
                                wizardState.selectedSources.add(handler);
                            break;
                        // Mongodump accepts only server, database or whole-collection sources that
                        // also pass the allowsNonOidc check.
                        case MONGODUMP:
                            if (isExportable(handler))
                                wizardState.selectedSources.add(handler);
                            break;
                        case JSON:
                            // JSON accepts any source kind.
                            wizardState.selectedSources.add(handler);
                            break;
                    }
                    
                    //keep a reference to the tree handler
                    wizardState.treeHandler = ((TreeNode)obj).getConnection();
                }
            }
        }
        else
        {
            for (Object obj : ss.toList())
            {
                // Entries that are not tree nodes are skipped silently.
                if (obj instanceof TreeNode)
                {
                    ExportSource handler = ExportSourceRules.toExportSource(obj);
                    if (handler != null)
                        wizardState.selectedSources.add(handler);
                }
            }
            
            // Example: one selected folder export gives true, while a folder plus a collection
            // gives false. In the fixed-format branch above, singleSource is left unchanged.
            wizardState.singleSource = wizardState.selectedSources.size() == 1 && ((ExportSource) wizardState.selectedSources.get(0)).isFolderExport();
        }
        
        //force isPageComplete() to be called
        getWizard().getContainer().updateButtons();
    }
    
    /**
     * Both conditions must hold: allowsNonOidc passes for the item as a one-element list, and the
     * item is a server, database or whole-collection source. For example, a find-query source
     * always fails.
     */
    private static boolean isExportable(ExportSource item)
    {
        return ExportSources.allowsNonOidc(List.of(item)) && (item instanceof ServerSource 
                || item instanceof DatabaseSource
                || item instanceof WholeCollectionSource);
    }
}
