/*
 * Shows, in a blocking, resizable, application-modal dialog, the differences between one matched
 * pair of documents from a left and a right connection. Callers supply the match, both connections
 * and the comparison config through the setters before the dialog builds its area, because
 * createDialogArea hands them straight to a DocumentPairPanel and afterCreate reads the match key,
 * value and location labels from them. The button bar holds a Legend link on the left and a single
 * default Close button.
 */
package app.compare.ui;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.compare.ComparisonConfig;
import app.compare.FieldMapping;
import app.utils.connman.Connection3;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.LayoutDataBuilder;

public class MultipleMatchDialog extends BaseDialog2{
    
    private FieldMapping matchSource;
    
    //Panel to show match differences
    private DocumentPairPanel diffPanel;
            
    private Connection3 leftSource;
    
    private Connection3 rightSource;
    
    private ComparisonConfig matchOptions;
    
    public MultipleMatchDialog(Shell parentShell){
       super(parentShell);
       setBlockOnOpen(true);        
       // RESIZE together with APPLICATION_MODAL lets the user enlarge the 900x400 hinted diff area
       // while the rest of the application stays blocked.
       int shellStyle = SWT.RESIZE | SWT.CLOSE | SWT.TITLE |  SWT.APPLICATION_MODAL;
       setShellStyle(shellStyle);                      
       
       setTitle("Multiple Match - Differences");
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
      // Clicks on the Legend link go to a ShellOpenListener bound to this dialog, and the spacer
      // added after it separates the link from the Close button.
      Link legendLabel = new Link(parent, SWT.PUSH);
      legendLabel.setText("<a>Legend</a>");        
      Object c = LayoutDataBuilder.fillDefaults()
                                   .align(SWT.LEFT, SWT.CENTER)
                                   .create();                                       
        
      legendLabel.setLayoutData(c);
      legendLabel.addSelectionListener(new ShellOpenListener(this));
      
      addSpacer(parent);
      // The Close button uses OK_ID, so JFace treats a click as an OK press, and it is the default
      // button.
      createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);        
        
    }
            
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite mainPanel = new Composite(parent, SWT.NONE);                
        Object ld = LayoutDataBuilder.fillDefaults()
                                         .grab(true, true)
                                         .hint(900, 400)
                                         .create();
        mainPanel.setLayoutData(ld);
        mainPanel.setLayout(FormLayouts.createGridLayout(1));        
        
        // The connections and config must be set before this runs, because they are passed to the
        // panel once here and are not refreshed later.
        diffPanel = new DocumentPairPanel(mainPanel);        
        diffPanel.setLayoutData(LayoutDataBuilder.fillDefaults()
                                                 .grab(true, true)
                                                 .create());
        
        diffPanel.setSourceConnection(leftSource);        
        diffPanel.setTargetConnection(rightSource);        
        diffPanel.setComparisonResult(matchOptions);                
        diffPanel.loadDocuments(matchSource);
        
        return mainPanel;
    }
    
    @Override
    protected void afterCreate(){
        // The first element of the pair becomes the match key and the second the match value; a
        // null matchSource or matchOptions fails here.
        Pair<String,String> sf = matchSource.formatPair();        
        diffPanel.setMatchKey(sf.getFirst());
        diffPanel.setMatchValue(sf.getSecond());           
        diffPanel.updateLocationLabels(matchOptions.getSourceConfig(), matchOptions.getTargetConfig());
    }
         
    @Override
    protected void handleShellCloseEvent() {                
       super.handleShellCloseEvent();
   }
    
    @Override
    protected Control createButtonBar(Composite parent) {
       // Stretching the bar across the full dialog width lets its contents spread from edge to
       // edge instead of keeping to their preferred size.
       Control cc = super.createButtonBar(parent);
       
       Object c = LayoutDataBuilder.swtDefaults()
                                   .align(SWT.FILL, SWT.CENTER)
                                   .grab(true, false)
                                   .create();
       cc.setLayoutData(c);
              
       return cc;
    }
    
    public void setMatchSource(FieldMapping source){
        this.matchSource = source;
    }

    public void setLeftSource(Connection3 ls){
        this.leftSource = ls;
    }

    
    public void setRightSource(Connection3 rs){
       this.rightSource = rs; 
    }

    public void setMatchOptions(ComparisonConfig matchOptions) {
        this.matchOptions = matchOptions;
    }        
    
}
