/*
 * Non-blocking, resizable JFace dialog that shows JSON text in a ContentAssistHelper viewer and
 * can re-render a document in an export format the user picks. setJsonText and setDocument both go
 * through showDocument. showDocument stores the document, computes ObjectId regions, stores the
 * text and pushes text and regions into the viewer if one exists. createDialogArea builds the
 * viewer and fills it from the stored text, so text set before open appears once the dialog opens.
 * setEnabled2 rebuilds the viewer and keeps its selection, and close runs an optional callback
 * first.
 */
package t3.utils.datefilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.EncodedResult;
import app.utils.OutputMode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ConfigurableItem;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.export.ExportFormat;
import app.utils.gui.EnumCombo;
import t3.utils.gui.dialogs.BaseDialog2;
import app.utils.settings.AppProperties;
import t3.utils.uuid.BsonUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A dialog to nicely display Json formatted documents.
 *
 */
public class JsonDocViewerDialog extends BaseDialog2 implements ConfigurableItem {

    private Composite dialogArea;

    /**
     * Null until createDialogArea runs; refreshViewer disposes it and replaces it with a new
     * instance.
     */
    ContentAssistHelper viewer = null;
    private String text = null;
    private String title = "";
    /**
     * Default format only; both formatter constructors replace it with the stored JSON export
     * format preference.
     */
    private ExportFormat outputFormat = ExportFormat.JSON_MONGO_SHELL;
    private boolean formatSelectable = false;
    /**
     * Called with the current outputFormat to produce the text shown by setDocument and by the
     * format combo.
     */
    private Function formatter;
    private Button wordWrapButton;
    private DocumentField2 document;
	/**
	 * Maps character ranges of ObjectId values in the shown text to their fields; a new map is
	 * built on every showDocument and stays empty when there is no document.
	 */
	private HashMap regionMap;
	private Runnable closeCallback;


    /**
     * Same as the formatter constructor, plus a callback that close runs; reopenWithParent calls
     * the superclass close, so the callback is not run there.
     */
    public JsonDocViewerDialog(Shell shell, Function formatter, Runnable closeCallback) {
    	this(shell, formatter);
    	this.closeCallback = closeCallback;
    }
    
    public JsonDocViewerDialog(Shell shell, Function formatter) {
        this(shell);
        this.outputFormat = AppProperties.getInstance().getJsonExportFormat();
        this.formatSelectable = true;
        this.formatter = formatter;    
    }

    public JsonDocViewerDialog(Shell parentShell) {
        super(parentShell);
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX);
        // Non-blocking, so open returns as soon as the shell is shown instead of waiting for the
        // dialog to close.
        setBlockOnOpen(false);
        setSettingsKey(JsonDocViewerDialog.class.getSimpleName() + "_");
    }
    
	/**
	 * Closes through the superclass, skipping this class's close callback, then reopens under the
	 * new parent; the stored text is applied again when the dialog area is rebuilt.
	 */
	public void reopenWithParent(Shell shell) {
		super.close();
		setParentShell(shell);
		open();
	}
	
	@Override
	public int open() {
		final int retval = super.open();
		// With blocking off, open returns OK right after showing the shell, so the new window is
		// activated at that point.
		if (retval == Window.OK) {
			// Force focus
			getShell().setActive();
		}
		return retval;
	}

	@Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title is read only here, so setDialogTitle must be called before open to take
        // effect.
        newShell.setText(title);
    }

    /**
     * Set title of the dialog
     */
    public void setDialogTitle(String title) {
        this.title = title;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        dialogArea = (Composite) super.createDialogArea(parent);
        dialogArea.setLayout(GridLayoutBuilder.create().marginSize(8, 8).spacing(5, 5).build());
        // createViewer applies any text already stored, and selecting the empty range 0,0 puts the
        // caret at the start.
        createViewer();
        viewer.selectRange(0, 0);
        return dialogArea;
    }

	/**
     * Create the dialog's buttons
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
		// The format combo is added only when a formatter constructor was used.
		if (formatSelectable && formatter != null) {
			((GridLayout) parent.getLayout()).numColumns ++;
			EnumCombo<ExportFormat> formatCombo = new EnumCombo<ExportFormat>(parent, 
					Arrays.asList(
							ExportFormat.JSON_MONGO_SHELL,
							ExportFormat.JSON_MONGOSH,
							ExportFormat.JSON_SIMPLE_MULTILINE,
							ExportFormat.JSON_MONGOEXPORT,
							ExportFormat.JSON_PURE_MULTILINE),
					outputFormat, f -> String.valueOf(f));
			// A format change re-renders through the formatter, recomputes regions for the current
			// document (none if it is null) and saves the choice as the new default.
			formatCombo.addChangeListener(f -> {
				if (formatter == null) {
					return;
				}
				outputFormat = f;
				showDocument((String) formatter.apply(outputFormat), document);
				AppProperties.getInstance().setJsonExportFormat(outputFormat);
				AppProperties.getInstance().saveProperties();
			});
			formatCombo.setLayoutData(
					LayoutDataBuilder.create().grab(false, false).alignment(SWT.FILL, SWT.CENTER).build());
		}
		
        ((GridLayout) parent.getLayout()).numColumns ++;
        wordWrapButton = new Button(parent, SWT.CHECK);
		wordWrapButton.setText("Enable word wrap");
		wordWrapButton.addSelectionListener(new WordWrapListenerAlt(this));
		// The checkbox starts out matching the viewer's current wrap state.
		wordWrapButton.setSelection(viewer.isWordWrap());		
        addSpacer(parent);        
		createButton(parent, IDialogConstants.OK_ID, "Close", true);
    }

	@Override
	public String getName2() {
		return JsonDocViewerDialog.class.getSimpleName();
	}

	@Override
	public void setEnabled2(boolean b) {
		// Rebuilds the viewer, then sets the checkbox to b; the checkbox is null until the button
		// bar has been created.
		refreshViewer();
		if (wordWrapButton == null) {
			return;
		}
		wordWrapButton.setSelection(b);		
	}

	private void refreshViewer() {
		// Does nothing before the viewer exists or after it is disposed.
		if (SwtUtils.isWidgetDisposedOrNull(viewer)) {
			return;
		}
		// Selection is saved before dispose and restored on the new viewer, and the layout is
		// redone with changed set to true so the replacement control is sized.
		int[] selectionRanges = viewer.getSelectionRanges2();
		viewer.dispose();
		viewer = null;
		createViewer();
		viewer.setSelectionRanges2(selectionRanges);
		dialogArea.layout(true, true);
	}

	private void createViewer() {
		viewer = new ContentAssistHelper(dialogArea, 
				SWT.BORDER, 
				LogLanguage.JAVA_JSON, 
				1541, 
				this);
		// Preferred size is 640 wide and 20 lines tall, growing with the dialog.
		viewer.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).size(640, viewer.getLineHeight2() * 20).build());
		applyText();
	}
	
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// The first computed size becomes the minimum, so the dialog cannot shrink below it.
		getShell().setMinimumSize(getShell().getSize());
	}
	
    @Override
    public boolean close() {
    	if (closeCallback != null) {
    		closeCallback.run();
    	}
        return super.close();
    }

    /**
     * Show Json content with the supplied string
     */
    public void setJsonText(String text) {
        // Null is ignored and the previous text stays.
        if (null == text)
            return;
        showTextOnly(text);
    }


    /**
     * Show Json content of the supplied document
     */
    public void setDocument(DocumentField2 document) {
        if (null == document)
            return;
        // The text comes from the formatter, not from the document; the document is used only to
        // locate ObjectId regions.
        showDocument((String) formatter.apply(outputFormat), document);
    }


	private void showTextOnly(String text) {
		showDocument(text, null);
	}

	private void showDocument(String text, DocumentField2 document) {
		this.document = document;
		// The document must be stored first because computeRegions reads the field.
		computeRegions();
		this.text = text;
        applyText();
	}
	
    private void applyText() {
        // Before the viewer exists, text is only stored; createViewer applies it later.
        if (viewer != null && text != null){
            viewer.setText(text);
			viewer.setIdRegions(regionMap);

        }
    }
    
    private void computeRegions() {
    	regionMap = new HashMap<Region, DocumentField>();
    	if (document == null) {
    		return;
    	}
    	BsonUtils bsonUtils = new BsonUtils();
		// Converts the document again in the same outputFormat only to get offsets: metadata holds
		// each field's start and options its end.
		EncodedResult encodedDoc = bsonUtils.getConverterFor(outputFormat).convertWith(document, OutputMode.CUT_OFF_BINARY_BLOBS);
		
		List<DocumentField> objectIds = document.getChildrenOfType(FieldType.OBJECT_ID, true);
		for (DocumentField objectId : objectIds) {
			Integer regionStart = (Integer) encodedDoc.metadata.get(objectId);
			Integer regionEnd = (Integer) encodedDoc.options.get(objectId);
			// Fields missing either offset get no region; for example, start 10 and end 34 give
			// Region(10, 24).
			if (regionStart != null && regionEnd != null) {
				regionMap.put(new Region(regionStart, regionEnd - regionStart), objectId);
			}
		}
	}

	public ExportFormat getOutputFormat() {
		return outputFormat;
	}
	
}
