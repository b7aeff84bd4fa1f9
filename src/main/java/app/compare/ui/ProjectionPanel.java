/*
 * Extends the view switcher with projection settings: include, exclude and sort matchers, a
 * field-selection mode and the projection text. Each setter stores the new value and pushes it to
 * whichever of the three styled views are non-null, so a setting made while a view is null is kept
 * only in the field. The projection text is also parsed to learn whether _id is excluded.
 */
package app.compare.ui;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import app.utils.docsview.DocumentTreeView;
import app.utils.docsview.ViewSwitcher;
import app.utils.docsview.QueryKind;
import app.utils.docsview.ViewHandler;
import app.utils.FieldValueHandler;
import app.utils.document.DocumentField;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.datefilter.ParseException2;

public class ProjectionPanel extends ViewSwitcher{
    
    
    protected DiffLabelProvider tableView2 = null;
    
    protected StyledDocumentLabelProvider treeView2 = null;
    
    protected StyledFieldLabelProvider chartView = null;
    
        
    protected FieldMatcher includeAdapter = null;
    
    protected FieldMatcher excludeAdapter = null;
    
    protected FieldMatcher sortAdapter = null;
    
    protected FieldSelection projectionMode = FieldSelection.ALL_FIELDS;
    
    protected String projectionText = "{}";
    
    protected boolean idExcluded = false;
    
    
    public ProjectionPanel(Composite parent, QueryKind queryKind, ViewHandler view,
                           FieldValueHandler viewHandler){
        super(parent, queryKind, view, viewHandler);
        
    }

    @Override
    protected DocumentTreeView createTreeView(Composite parent, boolean sortEnabled, boolean editingEnabled, boolean highlight) {
        // Builds the styled tree view, stores it in the inherited treeView field and returns that
        // same instance.
        treeView = new StyledLabelFactory(this, parent, sourceView, viewHandler, connection, sortEnabled, editingEnabled, highlight);
        return treeView;
    }
    
    public void setIncludeAdapter(FieldMatcher p){
        // The matcher fields hold new FieldMatcher objects built from the argument, while the
        // views receive the argument itself.
        this.includeAdapter = new FieldMatcher(p);        
        if (tableView2 != null) {
            tableView2.setPrimaryFilter(p);
        }
        if(treeView2!=null) {
            // The tree view names its setters differently: include maps to setSourceFilter,
            // exclude to setSpecificFilter and sort to setIgnoredFilter.
            treeView2.setSourceFilter(p);
        }
        if(chartView != null){
            chartView.setPrimaryFilter(p);
        }
    }
        
    public void setExcludeAdapter(FieldMatcher p){
        this.excludeAdapter = new FieldMatcher(p);        
        if (tableView2 != null) {            
            tableView2.setSecondaryFilter(p);
        }
        if(treeView2!=null){
            treeView2.setSpecificFilter(p);            
        }
        if(chartView != null){
            chartView.setSecondaryFilter(p);
        }
    }
    
        
    public void setSortAdapter(FieldMatcher p){
        this.sortAdapter = new FieldMatcher(p);        
        if (tableView2 != null) {            
            // The sort matcher is applied to each view through its ignore filter.
            tableView2.setIgnoreFilter(p);
        }
        if(treeView2!=null){
            treeView2.setIgnoredFilter(p);
        }
        if(chartView != null){
            chartView.setIgnoreFilter(p);
        }
    }
    
    public void setProjectionMode(FieldSelection fsp){
        this.projectionMode = fsp;
        if(tableView2 != null){
            tableView2.setMode(fsp);
        }
        if(treeView2 != null){
            treeView2.setMode(fsp);
        }
        if(chartView!=null) {
            chartView.setMode(fsp);
        }
    }
    
    public void setProjectionText(String t){
        this.projectionText = t;        
        // Reset first so that text without _id, or text that fails to parse, leaves _id counted as
        // included.
        this.idExcluded = false;
        
        // _id counts as excluded when the projection sets it to 0
        ExtendedJsonParser jp = new ExtendedJsonParser();
        try{
            DocumentField e = jp.parseSimple(t, false).getField("_id");
            if(e==null) return;
            Object v = e.getValue();
            // Both integer 0 and double 0.0 count, e.g. {_id: 0} or {_id: 0.0} give true, while
            // {_id: 1} gives false.
            idExcluded = v.equals(0) || v.equals(0.0);
        }catch(ParseException2 ex){
            // Parse errors are only logged; projectionText keeps the new text even though it could
            // not be read.
            Logger.warn(ex, "Failed to set projection from text: "+t);
        }
    }
    
    public boolean isIdExcluded(){
        return idExcluded;
    }
}
