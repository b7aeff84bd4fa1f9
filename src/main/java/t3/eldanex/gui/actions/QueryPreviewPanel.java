/*
 * Shows a preview of a selected history or saved-query item, inside a StackLayout container that
 * switches between two panels. The hint panel shows an info icon and a message naming the query
 * type. The content panel shows a connection info bar, a label and a read-only text viewer.
 * setItem shows the hint for null or empty items and otherwise renders the item asynchronously on
 * the UI thread, showing or hiding the info bar depending on whether the item has a target.
 */
package t3.eldanex.gui.actions;

import com.google.common.base.Strings;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.NamedItem;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager2;
import app.model.ShareableResource;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.findquery.SavedQuery;
import t3.utils.history.TabType;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import eldanex.gui.recent.HistoryItem;

public class QueryPreviewPanel {
    private final Composite container;
    private final StackLayout stackLayout;
    private final NamedItem queryType;
    private Composite hintPanel;
    private Label hintLabel;
    private Composite contentPanel;

    private DatabaseInfoBar infoView;
    private Label infoLabel;
    private ContentAssistHelper textViewer;
    
    /**
     * May be null; it decides both the query type named in the hint and the hint panel's layout.
     */
    private final Object queryContext;

    public QueryPreviewPanel(Composite parent, int style) {
        this(parent, null, style);
    }

    public QueryPreviewPanel(Composite parent) {
        this(parent, null);
    }

    public QueryPreviewPanel(Composite parent, Object context) {
        this(parent, context, 0);
    }

    /**
     * The StackLayout set second is the layout the container keeps, so only one panel is visible
     * at a time. queryType must be set before createHintPanel, because that method ends in
     * showHint, which formats it. That call also makes the hint panel the initial top control.
     */
    public QueryPreviewPanel(Composite parent, Object context, int style) {
        this.queryContext = context;
        this.container = new Composite(parent, style);
        this.container.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        this.container.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        this.stackLayout = new StackLayout();
        this.container.setLayout(this.stackLayout);
        queryType = TabType.getQueryType(context);
        createContentPanel(this.container);
        createHintPanel(this.container);
    }
    
    private void createContentPanel(Composite parent) {
        contentPanel = new Composite(parent, SWT.NONE);
        contentPanel.setLayoutData(LayoutDataBuilder.create().build());
        contentPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(2, 2).build());
                
        // The info bar starts with no connection data, and renderItem fills or hides it for each
        // item. Its layout margins are tightened right after creation.
        infoView = DatabaseInfoBar.create(contentPanel, null, null, null, NodeKind.COLLECTION, Optional.empty());
        GridLayout layout = (GridLayout) infoView.getLayout();
        layout.marginRight = 2;
        layout.marginLeft = 2;
        layout.marginTop = 2;
        infoLabel = SwtUtils.createLabel(contentPanel);
        textViewer = new ContentAssistHelper(contentPanel, 0, LogLanguage.JAVA_JSON, 5);
        // Takes the remaining space, with a 100 by 100 size hint.
        textViewer.setLayoutData(LayoutDataBuilder.create().hint(100, 100).grab(true, true).build());
    }
    
    /**
     * Switches language only when it differs, and does nothing before the viewer exists.
     */
    public void setViewFormat(LogLanguage format) {
        if (textViewer != null && textViewer.getLanguage() != format) {
            textViewer.setLanguage(format);
        }
    }

    private void createHintPanel(Composite parent) {
        this.hintPanel = new Composite(parent, SWT.NONE);        
        this.hintPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        // True for any non-null context that is not a BookmarkTab. The left spacer grabs extra
        // height only when this is false, so the spare height is then split around the icon and
        // message; otherwise only the trailing spacer takes it.
        boolean fromBookmarks = this.queryContext != null && !(this.queryContext instanceof BookmarkTab);                
        Label spacerLeft = new Label(this.hintPanel, SWT.NONE);
        spacerLeft.setLayoutData(LayoutDataBuilder.create().grab(true, fromBookmarks == false).build());
        Label iconLabel = new Label(this.hintPanel, SWT.NONE);
        iconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));
        iconLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        hintLabel = new Label(this.hintPanel, SWT.WRAP);
        hintLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        hintLabel.setAlignment(SWT.CENTER);
        Label spacerRight = new Label(this.hintPanel, SWT.NONE);
        spacerRight.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
       
        showHint();
        
    }

    public void showHint() {
        // Guards calls made before createHintPanel has created the label.
        if (hintLabel == null) {
            return;
        }

        // queryType is formatted with %s, so its toString supplies the wording.
        String hintMessage = String.format("To see a preview, please select a %s from the list above.", queryType);
        hintLabel.setText(hintMessage);
        showPanel(true);
    }

    /**
     * A change of topControl takes effect only after the container is laid out again, and that
     * layout is skipped if the container has been disposed.
     */
    private void showPanel(boolean showHint) {
        if (showHint) {
            stackLayout.topControl = hintPanel;
        } else {
            stackLayout.topControl = contentPanel;
        }
        if (SwtUtils.isWidgetDisposedOrNull(this.container)) {
            return;
        }
        container.layout(true);
    }

    /**
     * The text is computed on the calling thread: a SavedQuery uses its escaped description,
     * anything else its toString, and null becomes an empty string. The widget updates run later
     * through asyncExecIfAlive, keyed on the text viewer.
     */
    private void renderItem(HistoryItem item) {
    	if (this.textViewer == null || item == null) {
    		return;
    	}
    	String preview = null;
    	if (item instanceof SavedQuery sq) {
    		preview = Strings.nullToEmpty(sq.describeEscaped());
    	} else {
    		preview = Strings.nullToEmpty(item.toString());
    	}
    	    	    	
    	final String text = preview;
    	
    	Runnable target = () -> {
    		
    		// Tracks whether the info bar's visibility changes, which calls for a full relayout of
    		// the content panel at the end.
    		boolean refresh = false;

    		if (item.getTarget() != null) {
    			if (infoView.getVisible() == false) {
    				refresh = true;
    			}
    			
        		infoView.setVisible(true);
        		GridData data = (GridData) infoView.getLayoutData();
        		// exclude stops the grid layout from reserving space for the bar while it is
        		// hidden, so it must be cleared whenever the bar is shown.
        		data.exclude = false;
        		      		
        		infoLabel.setVisible(true);
        		((GridData) infoView.getLayoutData()).exclude = false;

        		ShareableResource resource = ConnectionManager2.getInstance().getStore().findConnectionInfoByUuid(item.getTarget().getConnectionId());
        		
        		if (resource == null) {
        			infoView.setUserName(null);
        			infoView.setConnectionLabel("Connection not available", 44);
        			infoView.setDatabaseName(null);
        		} else {
        			String str = resource.getConnectionInfo().getDescription();
        			// user name sits between the last "] " and the last " @ "
        			int bracketPos = str.lastIndexOf("] ");
        			// For example, in "[prod] alice @ host" the "] " is at 5, so start is 7, and "
        			// @ " is at 12, giving "alice". Without "] " parsing starts at 0, and without
        			// " @ " no user name is shown.
        			int startPos = bracketPos == -1 ? 0 : bracketPos + 2;
        			int endPos = str.lastIndexOf(" @ ");
        			if (endPos != -1) {
        				infoView.setUserName(str.substring(startPos, endPos));	
        			} else {
        				infoView.setUserName(null);
        			}
        			infoView.setConnectionLabel(resource.getName(), 44);
        			infoView.setDatabaseName(resource.getName());
        		}

        		// A second lookup by the same connection id; the alias lookups receive this entry,
        		// which may be null (then the plain names are shown).
        		ShareableResource entry = ConnectionManager2.getInstance().findConnectionEntry(item.getTarget().getConnectionId());
        		infoView.setDatabaseText(item.getTarget().getDatabase());
        		infoView.setStyledInfo(Connection2.styledValue(entry, item.getTarget().getDatabase()));
        		infoView.setCollectionText(item.getTarget().getCollection());
        		infoView.setCollectionStyled(Connection2.styledLookup(entry, 
        				item.getTarget().getDatabase(), item.getTarget().getCollection()));

        		infoView.layout(true, true);

    		} else {
    			if (infoView.getVisible()) {
    				refresh = true;
    			}
    			
    			infoView.setVisible(false);
    			GridData data = (GridData) infoView.getLayoutData();
        		// Hiding also removes the bar from layout, so the text viewer takes its space.
        		data.exclude = true;
    			
    			infoLabel.setVisible(false);
    			((GridData) infoView.getLayoutData()).exclude = true;
    		}
    		
    		textViewer.setText(text);
    		// The viewer is made read-only again each time its text is set.
    		textViewer.setEditable(false);
    		showPanel(false);
    		
    		if (refresh) {
    			contentPanel.layout(true, true);
    		}
    	};
    	
    	SwtUtils.asyncExecIfAlive(textViewer, target);
    }

    /**
     * Null and empty items both fall back to the hint.
     */
    public void setItem(HistoryItem item) {
        if (item == null || item.isEmpty()) {
            showHint();
        } else {
            renderItem(item);
        }
    }
}
