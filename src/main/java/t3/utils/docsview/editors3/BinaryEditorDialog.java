package t3.utils.docsview.editors3;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.FieldValueHandler;
import app.utils.document.BinarySubtypes;
import app.utils.gui.ComboControlAccessor;
import app.utils.gui.TypeAheadSearch;
import t3.utils.docsview.binary.edit.AbstractDataPanel;
import t3.utils.docsview.binary.edit.BinaryDataPanel;
import t3.utils.docsview.binary.edit.BinarySubtypePanel;
import t3.utils.docsview.binary.edit.EncodedTextPanel;
import t3.utils.docsview.editors.AbstractDocumentDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * Dialog for editing the binary data of a document.
 */
public class BinaryEditorDialog extends AbstractDocumentDialog {
	/**
	 * Checked for null in open(); the history option below is built only when getEnabled() is
	 * true.
	 */
	final CaptureFlags captureFlags;
	Combo typeCombo;
	String savedText;
	/**
	 * Set by TypeComboSelectionListener once a type is chosen. While it is false,
	 * TypeComboFocusListener restores savedText on focus loss.
	 */
	boolean typeSelected; 
	Composite dataArea;
	/**
	 * Set by the shell Resize listener added in create(). While true, resizeShell() keeps the
	 * larger of the user's size and the preferred size.
	 */
	private boolean userResized;
	/**
	 * The only panel in dataArea. It is replaced whenever the shown subtype changes.
	 */
	AbstractDataPanel dataEditor;
	Binary initialValue;
	/**
	 * Assigned only in okPressed(). Until OK succeeds it stays null, and getBinary() falls back to
	 * initialValue.
	 */
	Binary editedValue;

	/**
	 * @param parentShell
	 * @param captureFlags
	 */
	public BinaryEditorDialog(Shell parentShell, FieldValueHandler tsFormatter, CaptureFlags captureFlags) {
		super(parentShell, tsFormatter);
		this.captureFlags = captureFlags;
	}
	
	/**
	 * Configure the dialog shell before it is displayed.
	 * @see org.eclipse.jface.window.Window#configureShell(Shell) org.eclipse.swt.widgets.Shell
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Editor: Binary");
	}
	
	/**
	 * Return true if the window is to be resizable.
	 * <p>
	 * The default implementation of this framework method returns
	 * <code>false</code>. Subclasses may extend or reimplement.
	 * </p>
	 * @return <code>true</code> if resizable, and <code>false</code> if
	 *   not resizable
	 */
	protected boolean isResizable() {
		return true;
	}
	
	/**
	 * Overridden to watch for user-initiated resizing and treat subsequent
	 * size adjustments differently.
	 * @see org.eclipse.jface.dialogs.Dialog#create()
	 */
	public void create() {
		super.create();
		// This runs before the Resize listener is added, so the initial sizing never counts as a
		// user resize.
		resizeShell();
		
		// Make sure we know if the user has resized the dialog
		// and subsequent resizing should consider a manual change.
		getShell().addListener(SWT.Resize, event -> userResized = true);
	}

	/**
	 * Create and initialize the dialog area
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(
	 * org.eclipse.swt.widgets.Composite) org.eclipse.swt.widgets.Composite
	 */
    @Override
    protected Control createDialogArea(Composite parent) {
    	// Subtype to preselect in the combo. It is 0 when no value was set.
    	byte known = 0;
    	if (null != initialValue)
    		known = initialValue.getType();
    	
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayoutData(
			LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.size(500, -1)
				.grab(true, true)
				.build());
        
        composite.setLayout(
    		GridLayoutBuilder.create()
    			.columns(1)
    			.equalWidthColumns(false)
    			.spacing(10, 10)
    			.marginSize(10, 10)
    			.build());
        
        composite.addTraverseListener(event -> {
            // Return does not trigger the default button unless Ctrl (0x40000) is held.
            if (SWT.TRAVERSE_RETURN == event.detail) {
                if ((0x40000 & event.stateMask) == 0)
                    event.doit = false;
            }
        });
        
		// Type selection combo
        Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(
    		LayoutDataBuilder.create()
    			.alignment(SWT.FILL, SWT.CENTER)
    			.span(1, 1)
    			.grab(false, false)
    			.build());
        label.setText("Type:");
        
        typeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(composite);
        typeCombo.setLayoutData(
    		LayoutDataBuilder.create()
    			.alignment(SWT.FILL, SWT.CENTER)
    			.grab(true, false)
    			.build());
        
        // Add all known subtypes to the combo box
        boolean wasAdded = false;
        // Two lookups are stored on the combo. "index:<n>" gives the subtype byte of item n, and
        // "typeid:<b>" gives the item index of subtype b.
        for (byte b: BinarySubtypes.ALL_SUBTYPES) {
        	int index = typeCombo.getItemCount();
        	typeCombo.add(BinarySubtypes.getSubtypeDescription(b));
        	typeCombo.setData("index:" + index, Byte.valueOf(b));
        	typeCombo.setData("typeid:" + b, Integer.valueOf(index));
        	if (b == known) {
        		typeCombo.select(index);
        		wasAdded = true;
        	}
        }
        
        // If a value wasn't found, show it numerically.
        if (!wasAdded)
        	typeCombo.setText(String.format("0x%02X", Byte.valueOf(known)));
        
        // Configure the type-ahead feature and listeners
        new TypeAheadSearch(typeCombo, new ComboControlAccessor(), typeCombo.getItems());
        typeCombo.addSelectionListener(new TypeComboSelectionListener(this));
        typeCombo.addKeyListener(new ResetKeyFlagListener(this));
        typeCombo.addFocusListener(new TypeComboFocusListener(this));
        
        // Data editor
        label = new Label(composite, SWT.NONE);
        label.setLayoutData(
    		LayoutDataBuilder.create()
    			.alignment(SWT.FILL, SWT.CENTER)
    			.span(1, 1)
    			.grab(false, false)
    			.build());
        label.setText("Data:");        
        
        dataArea = new Composite(composite, SWT.NONE);
        dataArea.setLayoutData(
    		LayoutDataBuilder.create()
    			.alignment(SWT.FILL, SWT.FILL)
    			.grab(true, true)
    			.build());
        
		dataArea.setLayout(
    		GridLayoutBuilder.create()
    			.columns(1)
				.equalWidthColumns(false)
				.marginSize(0, 0)
				.build());
        
        // Masking maps the signed byte to 0..255, e.g. (byte) 0x80 becomes 128, so it cannot
        // collide with the -1 "unknown" code.
        showEditorForType(known & 0xff);
        
		// The history option is added to parent, not composite, so it sits below the dialog area.
		if (captureFlags.getEnabled()) {
			// Create an option to allow the results of this operation to
			// be included in the collection history.
			Composite itemArea = new Composite(parent, SWT.NONE);
			itemArea.setLayout(
	    		GridLayoutBuilder.create()
	    			.columns(1)
					.equalWidthColumns(false)
					.spacing(10, 10)
					.marginSize(10, 10)
					.build());
			
			Button button = new Button(itemArea, SWT.CHECK);
			button.setLayoutData(
				LayoutDataBuilder.create()
					.alignment(SWT.FILL, SWT.FILL)
					.grab(true, false)
					.build());
			button.setText("Add documents updated through this operation to Collection History.");
			// The checkbox is enabled only when read-only, verbose and sorted all hold. Its
			// initial state follows getSorted().
			button.setEnabled(captureFlags.getReadOnly() && captureFlags.getVerbose() && captureFlags.getSorted());
			button.setSelection(captureFlags.getSorted());
			button.addSelectionListener(new HistoryToggleListener(this, button));
			
			Text t = new Text(itemArea, SWT.WRAP);
			t.setLayoutData(
				LayoutDataBuilder.create()
					.alignment(SWT.FILL, SWT.FILL)
					.grab(true, false)
					.build());
			t.setEditable(false);
			t.setBackground(parent.getBackground()); // Make the text field look like a label
			t.setText("This may increase the time necessary to complete this operation.");
			t.setEnabled(captureFlags.getReadOnly() && captureFlags.getVerbose() && captureFlags.getSorted());
		}
        
        return composite;
    }
    
    /**
     * Override open() to make sure the override helper flag is cleared
     * before the dialog is opened.
     */
    @Override
    public int open() {
		// The override is cleared before super.open(), so the dialog starts without one. The
		// checkbox listener sets it again.
		if (captureFlags != null)
			captureFlags.clearOverride();
	    return super.open();
    }
    
    /** Update the selected type based on the contents of the text area.
     */
    protected void syncTypeFromText() {
    	String txt = typeCombo.getText();
    	int typeCode = -1;
    	// A selected item takes precedence over any typed text.
    	if (typeCombo.getSelectionIndex() != -1) {
    	    byte b = ((Byte) typeCombo.getData("index:" + typeCombo.getSelectionIndex())).byteValue();
    	    typeCode = Byte.valueOf(b).intValue();
    	}  
    		
    	// If the user typed in 0x hex, decode it as the type code
    	else if (txt.startsWith("0x")) {
    		txt = txt.substring(2);
    		// Two hex digits decode to one byte, e.g. "0x0a" gives 10 and "0xFF" gives 255. Text
    		// that fails to decode leaves typeCode at -1.
    		if (txt.length() > 0 && txt.length() < 3) {        		
    			try {
    				byte[] b = BaseEncoding.base16().decode(txt.toUpperCase());
    				typeCode = b[0] & 0x0ff;
    			} catch (final IllegalArgumentException xx) {
    				// ignore
    			}
    		}
    	}
    	
    	// If the type code maps to a known type, select it in the combo
    	final Integer index = (Integer) typeCombo.getData("typeid:" + typeCode);
    	if (null != index)
    		typeCombo.select(index.intValue());        		
		
		showEditorForType(typeCode);
    }
    
    /** Show the appropriate editor based on the value encoded in type.
     * Type can be -1 if unknown.
     * @param type The type of the data to edit.
     */
    protected void showEditorForType(final int type) {
    	// If the type matches the type being edited, no update is performed.
    	if (null != dataEditor) {
    		// Same type: the existing panel and its edits are kept.
    		if (dataEditor.getType() == type)
    			return;
    		
    		// The old panel is disposed first so dataArea never holds more than one editor.
    		dataEditor.dispose();
    		dataEditor = null;
    	}
    	
    	switch (type) {
    	case -1:
    		// -1 means no usable type, so OK stays disabled until one is chosen.
    		dataEditor = new BinarySubtypePanel(this.dataArea, -1);
    		// getButton() returns null during createDialogArea(), because JFace creates the button
    		// bar after the dialog area.
    		if (getButton(IDialogConstants.OK_ID) != null)
    			getButton(IDialogConstants.OK_ID).setEnabled(false);
    		break;
    		
    		case 3:
    		case 4:
    		case 5:
    			dataEditor = new EncodedTextPanel(dataArea, type);
    			// Each new panel starts from initialValue, so a type change drops edits made in
    			// the previous panel.
    			if (null != initialValue)
    				dataEditor.setData(initialValue.getData());
    			if (getButton(IDialogConstants.OK_ID) != null)
    				getButton(IDialogConstants.OK_ID).setEnabled(true);
    			break;
    			
    		default:
    			dataEditor = new BinaryDataPanel(dataArea, type);
    			if (null != initialValue)
    				dataEditor.setData(initialValue.getData());
    			if (getButton(IDialogConstants.OK_ID) != null)
    				getButton(IDialogConstants.OK_ID).setEnabled(true);
    			break;
    	}
    	dataEditor.setLayoutData(
    			LayoutDataBuilder.create()
    				.alignment(SWT.FILL, SWT.FILL)
    				.grab(true, true)
    				.build());
    	resizeShell();
    }
    
    /** Resize the shell to its preferred size, keeping a larger size
     * if the user has resized the dialog.
     */
	protected void resizeShell() {
		// The calls below fire Resize events which set the flag,
		// so save it and restore it afterwards.
    	final boolean savedUserResized = this.userResized;
    	
    	// The minimum is cleared first so setSize() can shrink below the previous preferred size.
    	getShell().setMinimumSize(0, 0);
    	getShell().layout(true, true);
    	Point preferred = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Point currentSize = getShell().getSize();
		// Example: preferred 500x300 and current 700x250 give 700x300.
		if (savedUserResized) {
			// Keep the user's size where it exceeds the preferred size.
			Point np = new Point(
					Math.max(preferred.x, currentSize.x),
					Math.max(preferred.y, currentSize.y));
			getShell().setSize(np);
		} else
			getShell().setSize(preferred);
		
		// The shell can never be shrunk below the current preferred size.
		getShell().setMinimumSize(preferred);
		this.userResized = savedUserResized; // Reset the flag
	}

	/**
	 * @see t3.utils.docsview.editors.AbstractDocumentDialog#setValue(java.lang.Object)
	 */
    public void setValue(Object aValue) {
    	// A byte[] is wrapped with subtype 0. Any other argument, including null, leaves
    	// initialValue unchanged.
    	if (aValue instanceof Binary)
    		this.initialValue = (Binary) aValue;
    	else if (aValue instanceof byte[])	// Allow plain byte arrays as an arg.
    		this.initialValue = new Binary((byte) 0, (byte[]) aValue);
    }
    
    /** Gets the binary created the last time the OK button was pressed.
     * If no new binary was created, the original value is returned.
     * @return The binary value.
     */
    public Binary getBinary() {
    	if (null == editedValue)
    		return initialValue;
    	
    	return editedValue;
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
    	// Build the edited binary from the current editor's type and data
    	if (null != dataEditor) {
	    	try {
	    		// The int type is masked back into a byte. If the conversion throws, an error is
	    		// shown and the dialog stays open.
	    		this.editedValue = new Binary((byte) (dataEditor.getType() & 0x0ff), dataEditor.getData());
	    	} catch (IllegalArgumentException iax) {
	    		MessageDialogs.showError(getShell(),
	    				"Invalid data",
	    				"The data provided can\'t be converted into a binary format.",
	    				iax);
	    		return;
	    	}            		
    	}
    	
		// Without an editor, OK closes and editedValue stays unchanged.
		super.okPressed();
    }

	@Override
	public Object getEditedValue() {
		return getBinary();
	}
}
